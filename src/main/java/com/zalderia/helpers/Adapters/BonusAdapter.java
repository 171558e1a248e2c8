/*
 * Shows a list of PlaceUnit entries as rows that each carry the same percentage icon and the
 * unit's title. RecyclerView calls onCreateViewHolder, which inflates item_bonus into a holder
 * that binds and styles its views once. onBindViewHolder then only sets the title for the unit at
 * that position. The list passed to the constructor is read in place, so its size is the row
 * count.
 */
package com.zalderia.helpers.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.staff.models.PlaceUnit;

import java.util.List;

public class BonusAdapter extends RecyclerView.Adapter<BonusAdapter.BonusViewHolder> {

    private List<PlaceUnit> units;
    private Context context;

    public BonusAdapter(Context context, List<PlaceUnit> units) {
        this.context = context;
        this.units = units;
    }

    @Override
    public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BonusViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public BonusViewHolder inflateItem(ViewGroup parent, int viewType) {
        return new BonusViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bonus, parent, false));
    }

    public void bindItem(BonusViewHolder holder, int position) {
        holder.bind(units.get(position));
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    /**
     * Inner rather than static, so the holder constructor can read the adapter's context.
     */
    class BonusViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title) TextView title;
        @BindView(R.id.icon) ImageView icon;

        BonusViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Icon and colours are set once per created holder, because every row looks the same.
            // Rebinding a recycled holder only changes the title.
            icon.setImageResource(R.drawable.ic_percentage);
            icon.setColorFilter(context.getResources().getColor(R.color.text_default_color));
            ThemeColors.applyTextColorFromParams(context, title, R.color.text_default_color);
            ThemeColors.applyIconTintFromParams(context, icon, R.color.text_default_color);
        }

        void bind(PlaceUnit unit) {
            title.setText(unit.getTitle());
        }
    }
}
