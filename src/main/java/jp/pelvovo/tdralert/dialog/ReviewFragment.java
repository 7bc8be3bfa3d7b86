package jp.pelvovo.tdralert.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;

public class ReviewFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "param1";

    private String mMessage;

    public static ReviewFragment newInstance() {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ReviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMessage = getArguments().getString(ARG_MESSAGE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first; the transparent background lets the layout's own shape show instead
        // of the default dialog frame.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_review);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps are ignored, so the user must use one of the two buttons or press back.
        dialog.setCanceledOnTouchOutside(false);

        TextView textTitle = dialog.findViewById(R.id.textTitle);
        textTitle.setText(TDRAlert.localizedStr("dialog_requestreview_title"));
        TDRAlert.setFontFamily(textTitle, false);
        TextView textContent = dialog.findViewById(R.id.textContent);
        textContent.setText(TDRAlert.localizedStr("dialog_requestreview_msg"));
        TDRAlert.setFontFamily(textContent, false);

        Button reviewButton = dialog.findViewById(R.id.reviewButton);
        reviewButton.setText(TDRAlert.localizedStr("dialog_requestreview_yes"));
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Saved before leaving the app, so the request counts as made even when no store
                // app can open it.
                SharedData.saveRequestedReview(true);
                // レビュー画面表示
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package name is this app's own, so the store opens this app's listing.
                intent.setData(Uri.parse("market://details?id=" +  getActivity().getPackageName()));
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // ストアアプリがない端末では何も開かない
                }
            }
        });
        Button laterButton = dialog.findViewById(R.id.laterButton);
        laterButton.setText(TDRAlert.localizedStr("dialog_requestreview_later"));
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 8割サイズ
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        double width = size.x;
        double height = size.y;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (width * 0.80);
        params.height = (int) (height * 0.80);
        window.setAttributes(params);

        return dialog;
    }

}
