/*
 * Lists only the generators that have upgrades, reusing the shop's layout and list, and lets the
 * player buy each one's next upgrade. UpgradeAdapter filters the model's shared generator array by
 * position on the fly, and gives each recycled row an UpgradeItemViewHolder kept in the view's
 * tag. The holder wraps several row views in small typed holders from the widgets package and
 * redraws the row from the generator's current and next upgrade. A buy click goes to the model and
 * then makes the adapter redraw every visible row.
 */
package com.brivezo.christmasclicker3;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.clicker.ClickerModel;
import com.brivezo.clicker.CurrencyType;
import com.brivezo.clicker.Generator;
import com.brivezo.clicker.Upgrade;
import com.brivezo.widgets.FloatTextViewHolder;
import com.brivezo.widgets.ImageViewHolder;
import com.brivezo.widgets.LongTextViewHolder;

public class UpgradeFragment extends Fragment {

    public UpgradeAdapter adapter;
    public TextView lbl_shop_title;

    Resources res;

    public UpgradeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        res = getResources();
        // The shop layout is reused, so only the title text differs from the shop screen.
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        ListView lview = (ListView) view.findViewById(R.id.lview_shop);
        adapter = new UpgradeAdapter(getActivity(), ClickerModel.getInstance().generators);
        lview.setAdapter(adapter);

        lbl_shop_title = (TextView) view.findViewById(R.id.lbl_shop_title);
        lbl_shop_title.setText(res.getString(R.string.upgrades));

        return view;
    }

    public class UpgradeAdapter extends ArrayAdapter<Generator> {
        private final Context m_Context;
        private final Generator[] m_Generators;

        public UpgradeAdapter(Context context, Generator[] values) {
            super(context, -1, values);
            m_Context = context;
            m_Generators = values;
        }

        /**
         * Returns how many generators have upgrades, recounted on every call. A change in
         * hasUpgrades therefore shows up at the next adapter refresh.
         */
        @Override
        public int getCount() {
            int c = 0;
            for(int i = 0; i < m_Generators.length; ++i) {
                if(m_Generators[i].hasUpgrades())
                    ++c;
            }
            return c;
        }

        /**
         * Maps a list position to the position-th generator that has upgrades. For example, with
         * generators [A without upgrades, B with, C with], position 0 returns B and position 1
         * returns C, skipping A.
         */
        @Override
        public Generator getItem(int position) {
            int c = position;
            for(int i = 0; i < m_Generators.length; ++i) {
                if(m_Generators[i].hasUpgrades()) {
                    if(c == 0)
                        return m_Generators[i];
                    --c;
                }
            }

            return m_Generators[position];  // Just so we don't return nothing
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) m_Context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_shop_upgrade, parent, false);
            }

            UpgradeItemViewHolder holder;
            if (rowView.getTag() != null) {
                holder = (UpgradeItemViewHolder)rowView.getTag();
            } else {
                holder = new UpgradeItemViewHolder();
                // initWithView must run before setGenerator, because setGenerator uses the wrapped
                // icon, cost, level and DPS holders created there.
                holder.initWithView(rowView);
                holder.ll_shopitem_upgrade = (LinearLayout) rowView.findViewById(R.id.ll_shopitem_upgrade);
                holder.ll_shopitem_hire = (LinearLayout) rowView.findViewById(R.id.ll_shopitem_hire);
                holder.lbl_shopitem_hire_cost = (TextView) rowView.findViewById(R.id.lbl_shopitem_hire_cost);
                holder.lbl_shopitem_upgrade_cost = (TextView) rowView.findViewById(R.id.lbl_shopitem_upgrade_cost);
                holder.lbl_shopitem_upgrade_dps = (TextView) rowView.findViewById(R.id.lbl_shopitem_upgrade_dps);
                holder.lbl_shopitem_name = (TextView) rowView.findViewById(R.id.lbl_shopitem_name);
                holder.lbl_shopitem_desc = (TextView) rowView.findViewById(R.id.lbl_shopitem_desc);
                holder.lbl_shopitem_level = (TextView) rowView.findViewById(R.id.lbl_shopitem_level);
                holder.btn_shopitem_hire = (ImageButton) rowView.findViewById(R.id.btn_shopitem_hire);

                // The hire block is hidden once when the holder is built and is not touched again
                // by setGenerator.
                holder.ll_shopitem_hire.setVisibility(View.GONE);

                holder.btn_shopitem_hire.setOnClickListener(holder);

                rowView.setTag(holder);
            }
            // The adapter reference is assigned after binding, but clicks only happen after
            // getView returns, so onClick always finds it set.
            holder.setGenerator(getItem(position));
            holder.adapter = this;


            return rowView;
        }

        class UpgradeItemViewHolder implements View.OnClickListener {

            // Icons
            private ImageViewHolder m_ShopIcon;
            private ImageViewHolder m_CurrencyIcon;
            private LongTextViewHolder m_UpgradeCost;

            // Labels
            private LongTextViewHolder m_ItemLevel;
            private FloatTextViewHolder m_UpgradeDPS;

            LinearLayout ll_shopitem_upgrade;
            LinearLayout ll_shopitem_hire;

            TextView lbl_shopitem_hire_cost;
            TextView lbl_shopitem_upgrade_cost;
            TextView lbl_shopitem_upgrade_dps;
            TextView lbl_shopitem_name;
            TextView lbl_shopitem_desc;
            TextView lbl_shopitem_level;
            ImageButton btn_shopitem_hire;

            UpgradeAdapter adapter;
            Generator generator;

            /**
             * Builds the typed holders for the icons and numeric labels, handing the level and
             * multiplier holders their format strings from resources.
             */
            public void initWithView(View view) {
                m_ShopIcon = new ImageViewHolder(view, R.id.img_shopitem_icon);
                m_CurrencyIcon = new ImageViewHolder(view, R.id.img_shopitem_currency);
                m_UpgradeCost = new LongTextViewHolder(view, R.id.lbl_shopitem_upgrade_cost);
                m_ItemLevel = new LongTextViewHolder(view, R.id.lbl_shopitem_level);
                m_ItemLevel.setStringFormat(getResources().getString(R.string.level_short_x_str));
                m_UpgradeDPS = new FloatTextViewHolder(view, R.id.lbl_shopitem_upgrade_dps);
                m_UpgradeDPS.setStringFormat(getResources().getString(R.string.x_power_str_bracket));
            }

            public void setGenerator(Generator gen) {
                // The name and icon are set only when the bound generator changes. The name is the
                // generator's name followed by " Upgrade".
                if(generator != gen) {
                    generator = gen;

                    m_ShopIcon.setResourceId(gen.resID);
                    lbl_shopitem_name.setText(gen.name + " Upgrade");
                }

                Upgrade currentUpgrade = gen.getCurrentUpgrade();
                Upgrade nextUpgrade = gen.getNextUpgrade();
                // If an upgrade is already owned, the row shows its multiplier and the upgrade
                // level. Otherwise it shows, in brackets, the multiplier of the next upgrade.
                if (currentUpgrade != null) {
                    m_ItemLevel.setValue(gen.upgradeLevel);
                    lbl_shopitem_desc.setText(currentUpgrade.multiplier + "x power");
                    lbl_shopitem_level.setVisibility(View.VISIBLE);
                } else {
                    lbl_shopitem_desc.setText("(" + nextUpgrade.multiplier + "x power)");
                    lbl_shopitem_level.setVisibility(View.INVISIBLE);
                }

                // When another upgrade can be bought, the row shows its price, its multiplier and
                // a currency icon: the gift icon for the primary currency, the star icon for any
                // other currency. Otherwise the cost block and button are removed from the layout.
                if(gen.canUpgrade()) {
                    m_UpgradeCost.setValue(nextUpgrade.price);
                    m_UpgradeDPS.setValue(nextUpgrade.multiplier);
                    if (nextUpgrade.currencyType == CurrencyType.Primary) {
                        m_CurrencyIcon.setResourceId(R.drawable.icon_gift);
                    } else {
                        m_CurrencyIcon.setResourceId(R.drawable.icon_star);
                    }

                    ll_shopitem_upgrade.setVisibility(View.VISIBLE);
                    btn_shopitem_hire.setVisibility(View.VISIBLE);
                } else {
                    ll_shopitem_upgrade.setVisibility(View.GONE);
                    btn_shopitem_hire.setVisibility(View.GONE);
                }

                // The button background reflects only the model's affordability check for this
                // generator's upgrade.
                if(ClickerModel.getInstance().canAffordUpgrade(generator) == true) {
                    btn_shopitem_hire.setBackgroundResource(R.drawable.button_shopitem);
                } else {
                    btn_shopitem_hire.setBackgroundResource(R.drawable.button_shopitem_disabled);
                }
            }

            @Override
            public void onClick(View v) {
                // A full notifyDataSetChanged is used rather than redrawing one row, because the
                // purchase can change the row count through hasUpgrades as well as this row's
                // contents.
                ClickerModel.getInstance().onBuyUpgrade(generator);
                adapter.notifyDataSetChanged();
            }
        }
    }


}
