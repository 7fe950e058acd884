/*
 * Two-column picker: the left list shows the given addresses, and the right list shows the child
 * list of whichever left entry was tapped last, starting with the first. Tapping a right-hand
 * entry builds a parent-child label, hands it with both entities to AddressSelectListener and
 * closes the dialog. provinceIndex links the columns: left clicks set it, and right clicks read it
 * to find the parent.
 */
package com.tellania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellania.R;
import com.tellania.activity.adapter.AddressListAdapter;
import com.tellania.entity.AddressEntity;

import java.util.List;

public class AddressDialog extends Dialog implements AdapterView.OnItemClickListener {
    private AddressListAdapter provinceAdapter;
    private ListView cityList;
    private AddressSelectListener listener;
    private List<AddressEntity> addresses;

    /**
     * Index of the selected left entry; it starts at 0, which is why the first entry's children
     * show when the dialog opens.
     */
    private int provinceIndex;
    private int cityIndex;

    public AddressDialog(Activity activity, List<AddressEntity> addresses,
                         AddressSelectListener listener) {
        super(activity, R.style.loading_dialog_bg_style);
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.address_dialog_layout, null);
        ListView provinceList = (ListView) view.findViewById(R.id.left_list);
        provinceList.setOnItemClickListener(this);
        cityList = (ListView) view.findViewById(R.id.right_list);
        cityList.setOnItemClickListener(this);
        setContentView(view);
        this.addresses = addresses;
        provinceAdapter = new AddressListAdapter(activity, this.addresses,
                R.color.default_bg, R.color.item_default);
        provinceList.setAdapter(provinceAdapter);
        // cityList and addresses must both be set before this call, since loadCities reads them;
        // addresses must not be empty, or get(0) throws.
        loadCities(provinceIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the list id decides which column was tapped.
        if (parent.getId() == R.id.left_list) {
            provinceIndex = position;
            provinceAdapter.setSelectedIndex(provinceIndex);
            provinceAdapter.notifyDataSetChanged();
            loadCities(position);
        } else if (parent.getId() == R.id.right_list) {
            AddressEntity province = addresses.get(provinceIndex);
            AddressEntity city = (AddressEntity) addresses.get(provinceIndex).getChildList()
                    .get(position);
            // For a parent named A and a child named B, the label is "A-B".
            String label = String.format("%s-%s", province.getName(),
                    city.getName());
            // The listener must be non-null; it runs before dismiss, so it still sees the dialog
            // open.
            listener.onAddressSelected(this, label, province, city);
            dismiss();
        }
    }

    private void loadCities(int pIndex) {
        // A new adapter replaces the old one on every call, so the right list starts again from
        // its top for each new parent.
        cityList.setAdapter(new AddressListAdapter(getContext(), addresses
                .get(pIndex).getChildList(), R.color.item_default,
                R.color.item_default));
    }

    public int getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public interface AddressSelectListener {
        void onAddressSelected(AddressDialog dialog, String label,
                               AddressEntity province, AddressEntity city);
    }

}
