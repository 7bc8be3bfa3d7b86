/*
 * Builds an untitled dialog with a transparent window whose only content is an ImageView, and
 * TDRAlert fills that view asynchronously with the language-specific help image. The filename goes
 * into the arguments bundle in newInstance, onCreate reads it back, and onCreateDialog then uses
 * it to build the image URL. Creating the fragment any other way leaves the name null. The window
 * is sized to 90% of the display in each direction, and a tap on the image or outside it dismisses
 * the dialog.
 */
package jp.pelvovo.tdralert.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.pelvovo.tdralert.TDRAlert;

/**
 * Full-screen, untitled dialog showing an operation help image in the user's language. A tap on
 * the image or outside it closes the dialog.
 */
public class OpHelpFragment extends DialogFragment {

    /**
     * The same key is used to store the filename in newInstance and to read it in onCreate.
     */
    private static final String ARG_FILENAME = "filename";

    /**
     * This is null when the fragment has no arguments, and it is then passed as is to
     * getLanguageImageUrl.
     */
    private String mFilename;

    /**
     * @param filename ヘルプ画像のファイル名(例: cntntshelp.png)
     */
    public static OpHelpFragment newInstance(String filename) {
        OpHelpFragment fragment = new OpHelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILENAME, filename);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates the fragment through this empty constructor, so all state comes from
     * the arguments and not from constructor parameters.
     */
    public OpHelpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFilename = getArguments().getString(ARG_FILENAME);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView below, because the window rejects
        // feature requests once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ヘルプ画像
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        dialog.setContentView(imageView);
        // With a transparent background, only the image shows, and any part of the area it does
        // not fill stays see-through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        // 言語別のヘルプ画像を読み込む
        TDRAlert.asyncLoadImage(TDRAlert.getLanguageImageUrl(mFilename), imageView, null);

        // タップで閉じる
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 9割サイズ
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The int cast drops fractions. On a 1080x1920 display the window becomes 972x1728 pixels.
        params.width = (int) (size.x * 0.90);
        params.height = (int) (size.y * 0.90);
        window.setAttributes(params);

        return dialog;
    }
}
