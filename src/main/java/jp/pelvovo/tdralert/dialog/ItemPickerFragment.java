/*
 * Shows a dialog whose NumberPicker scrolls through a caller-supplied string array, starting at a
 * given index, and reports the chosen string to the target fragment. newInstance stores the array,
 * the start index, the target and the request code. onCreate reads them back and onCreateDialog
 * builds the picker. Pressing OK hands the selected label to the target if it implements
 * ItemPickerListener.
 */
package jp.pelvovo.tdralert.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import jp.pelvovo.tdralert.R;

public class ItemPickerFragment extends DialogFragment {

    private static final String ARG_ITEM_ARRAY = "item_array";
    private static final String ARG_INIT_NUM_IDX = "init_num_idx";

    private String[] argItemArray;
    private int argInitNumIdx;
    private NumberPicker numberView;

    /**
     * The target fragment implements this callback; requestCode is the one given to newInstance,
     * and the second argument is the selected string itself, not its index.
     */
    public interface ItemPickerListener {
        void onItemSet(int requestCode, String number);
    }

    /**
     * The values go into the Bundle rather than fields so they survive the fragment being
     * recreated.
     */
    public static ItemPickerFragment newInstance(Fragment targetFragment, int requestCode,
                                             String[] itemArray, int initNumIdx) {
        ItemPickerFragment fragment = new ItemPickerFragment();
        fragment.setTargetFragment(targetFragment, requestCode);
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEM_ARRAY, itemArray);
        args.putInt(ARG_INIT_NUM_IDX, initNumIdx);
        fragment.setArguments(args);
        return fragment;
    }

    public ItemPickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argItemArray = getArguments().getStringArray(ARG_ITEM_ARRAY);
            argInitNumIdx = getArguments().getInt(ARG_INIT_NUM_IDX, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_picker_item, null);
        numberView = view.findViewById(R.id.picker_number);
        // The picker works on indexes while showing the strings, so a 3-item array gives values 0
        // to 2 labelled by items 0 to 2; the start index should fall in that range.
        numberView.setMinValue(0);
        numberView.setMaxValue(argItemArray.length - 1);
        numberView.setDisplayedValues(argItemArray);
        numberView.setValue(argInitNumIdx);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Fragment targetFrag = getTargetFragment();
                // Cancel, back and outside taps give no callback, and a target without the
                // listener gets nothing.
                if (targetFrag instanceof ItemPickerListener) {
                    ItemPickerListener listener = (ItemPickerListener) targetFrag;
                    // Maps the current index back to its label, e.g. index 1 of {"A","B","C"}
                    // yields "B".
                    String value = numberView.getDisplayedValues()[numberView.getValue()];
                    listener.onItemSet(getTargetRequestCode(), value);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);

        return builder.create();
    }

    private ItemPickerListener getListener() {
        try {
            return (ItemPickerListener) getTargetFragment();
        } catch (ClassCastException e){
            return null;
        }
    }
}
