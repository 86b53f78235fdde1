/*
 * Gives the shared attribute adapter each attribute's name as its label and its checked state,
 * looked up in the selection map keyed by attribute id.
 */
package unnamed;

import android.content.Context;

import androidx.collection.LongSparseArray;

import net.teltaza.kiotviet.io.model.Attribute;
import net.teltaza.kiotviet.ui.adapter.BaseAttributeAdapter;

import java.util.List;

/**
 * The attribute chooser's rows: each stored attribute, checked when it is the chosen one.
 */
public final class AttributeAdapter extends BaseAttributeAdapter<Attribute> {

    private final LongSparseArray<Attribute> selected;

    public AttributeAdapter(Context context, List<Attribute> attributes, ItemListener listener,
                            LongSparseArray<Attribute> selected) {
        super(attributes, listener);
        this.selected = selected;
    }

    @Override
    protected String getLabel(Attribute item) {
        return item.getName();
    }

    @Override
    protected boolean isChecked(Attribute item) {
        // A row is checked when the map holds any entry under this id; the stored value itself is
        // never compared.
        return selected.get(item.getId()) != null;
    }
}
