/*
 * Adapter behind a list of ApplicationInfoToShow items, binding each item into a row view when the
 * list asks for it.
 */
package com.belterex.flashnotification.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterex.flashnotification.datamodel.ApplicationInfoToShow;
import com.siimob.flash.alerts.sms.call.R;

import java.util.List;

/**
 * Rows of ManageAppActivity's list: icon, name and the selected mark; it inflates its own row,
 * whatever resource it is given.
 */
public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    public ApplicationAdapter(Context context, int resource, List<ApplicationInfoToShow> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are reused: a new one is inflated only when the list has none to recycle, and
        // always from item_app, so the resource passed to the constructor never shapes a row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app, parent, false);
        }
        // Every field is rebound on each call, the checkbox included, so a recycled row never
        // keeps the previous item's values.
        ApplicationInfoToShow info = getItem(position);
        ((ImageView) convertView.findViewById(R.id.item_app_icon)).setImageDrawable(info.getIcon());
        ((TextView) convertView.findViewById(R.id.item_app_name)).setText(info.getName());
        ((CheckBox) convertView.findViewById(R.id.item_app_selected)).setChecked(info.isSelected());
        return convertView;
    }
}
