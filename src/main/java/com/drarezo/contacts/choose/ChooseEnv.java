package com.drarezo.contacts.choose;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.contacts.choose.handler.SelectHandler;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.widget.McCheckBox;

import java.util.Set;

/**
 * What a chooser screen gives the lists it shows: the picks made so far and the rules for
 * making them, and the handler of its action type, which gets the result.
 */
public interface ChooseEnv {
    boolean isMultiple();

    /**
     * Turns on multiple choice, unless the chooser was asked for a single pick.
     */
    void forceMultiple();

    /**
     * Whether the item may be picked or unpicked here.
     */
    boolean checkSelected(SelectedItem item);

    Set<SelectedItem> getSelectedItemSet();

    /**
     * The picks the chooser was opened with, which stay picked; null when there were none.
     */
    @Nullable
    Set<SelectedItem> getOriginalSelectedItemSet();

    void addSelected(SelectedItem item);

    void removeSelected(SelectedItem item);

    void clearSelected();

    /**
     * A single pick: hands it to the handler at once.
     */
    void setResult(SelectedItem item);

    /**
     * Shows on the box whether the item is picked, and whether it may be changed (e.g. not the
     * signed-in user unless the chooser allows choosing oneself).
     */
    void setCheckBoxCanChooseOwn(McCheckBox checkBox, SelectedItem item);

    FragmentActivity context();

    boolean supportFileTransfer();

    /**
     * Shows the picks made so far.
     */
    void showSelected();

    SelectHandler getSelectHandler();

    int minSelectedCount();

    int maxSelectedCount();

    int getActionType();

    boolean canChooseOwn();
}
