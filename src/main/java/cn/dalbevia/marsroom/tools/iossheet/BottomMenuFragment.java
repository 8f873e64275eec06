/*
 * Bottom sheet dialog fragment configured through chained calls: a static factory stores the host
 * activity, items and a click listener are then set, and show() adds the sheet to that activity's
 * fragment manager. The rows are built only in onCreateView, from the items held at that moment;
 * each row is inflated from the row layout into the items container and wired to close the sheet
 * and call the listener with its index. The activity, the items and the listener are kept in plain
 * fields, and the cancel view only closes the sheet.
 */
package cn.dalbevia.marsroom.tools.iossheet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of text rows with a cancel row below them. A tap on a row closes the sheet and
 * reports the row's TextView and its position in the order the items were added.
 */
public class BottomMenuFragment extends BottomSheetDialogFragment {

    /**
     * Tag under which show() registers the fragment with the fragment manager.
     */
    private static final String TAG = "BottomMenuFragment";

    /**
     * Set only by the static factories; show() reads it, so the fragment must be created through
     * create, newInstance or with before show() is called.
     */
    private FragmentActivity activity;
    /**
     * The order of this list is the row order, top to bottom, and each row's index here is the
     * position reported on click.
     */
    private final List<SheetItem> menuItems = new ArrayList<>();
    private OnMenuItemClickListener menuItemClickListener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(TextView item, int position);
    }

    /**
     * The single factory; newInstance and with only forward to it.
     */
    public static BottomMenuFragment create(FragmentActivity activity) {
        BottomMenuFragment fragment = new BottomMenuFragment();
        fragment.activity = activity;
        return fragment;
    }

    public static BottomMenuFragment newInstance(FragmentActivity activity) {
        return create(activity);
    }

    public static BottomMenuFragment with(FragmentActivity activity) {
        return create(activity);
    }

    /**
     * Copies the given list's contents into the held list, so later changes to the caller's list
     * do not reach the sheet.
     */
    public BottomMenuFragment setMenuItems(List<SheetItem> items) {
        menuItems.clear();
        menuItems.addAll(items);
        return this;
    }

    /**
     * Appends the item; the same item added twice gets two rows.
     */
    public BottomMenuFragment addItem(SheetItem item) {
        menuItems.add(item);
        return this;
    }

    public BottomMenuFragment addMenuItem(SheetItem item) {
        return addItem(item);
    }

    /**
     * Passing null removes the listener, and the rows then only close the sheet.
     */
    public BottomMenuFragment setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
        return this;
    }

    public BottomMenuFragment setOnItemClickListener(OnMenuItemClickListener listener) {
        return setOnMenuItemClickListener(listener);
    }

    /**
     * Call this after the items are set, because the rows are built from them when the view is
     * created.
     */
    public void show() {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_menu, container, false);
        LinearLayout itemsView = view.findViewById(R.id.bottom_menu_items);
        // Example: three items give rows with positions 0, 1 and 2 from top to bottom.
        for (int i = 0; i < menuItems.size(); i++) {
            // Final copies of the index and the row, captured by the click listener below.
            final int position = i;
            final TextView itemView = (TextView) inflater.inflate(R.layout.item_bottom_menu, itemsView, false);
            itemView.setText(menuItems.get(i).getText());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs, so the callback runs while
                    // the sheet is closing, and it receives a reference to the tapped row.
                    dismiss();
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(itemView, position);
                    }
                }
            });
            itemsView.addView(itemView);
        }
        // Cancel closes the sheet without calling the item listener.
        view.findViewById(R.id.bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
