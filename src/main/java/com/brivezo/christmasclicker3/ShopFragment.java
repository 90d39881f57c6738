/*
 * Shows a shop list of every generator held by the shared ClickerModel singleton, one row per
 * generator, with its name, icon, level, output, price and an unlock or buy state. The fragment
 * builds the list and hands the model's generator array to ShopAdapter, which inflates or reuses
 * row views and keeps one ShopItemViewHolder per row view in the view's tag. The holder is also
 * the buy button's listener: a click asks the model to buy and then redraws that row at once. The
 * holder caches the last power and price it formatted, so those labels are rewritten only when the
 * values change or a redraw is forced.
 */
package com.brivezo.christmasclicker3;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.clicker.ClickerModel;
import com.brivezo.clicker.Generator;
import com.brivezo.clicker.GeneratorType;
import com.brivezo.utils.PUtils;

import java.text.NumberFormat;

public class ShopFragment extends Fragment {

    public ShopAdapter adapter;
    public TextView lbl_shop_title;

    Resources res;

    public ShopFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are read here rather than in the constructor because they need the fragment to
        // be attached to an activity.
        res = getResources();
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        ListView lview = (ListView) view.findViewById(R.id.lview_shop);
        // The adapter wraps the model's array itself, so a refresh of the list shows the current
        // generator state without building a new adapter.
        adapter = new ShopAdapter(getActivity(), ClickerModel.getInstance().generators);
        lview.setAdapter(adapter);

        lbl_shop_title = (TextView) view.findViewById(R.id.lbl_shop_title);
        lbl_shop_title.setText(res.getString(R.string.shop));

        return view;
    }

    public class ShopAdapter extends ArrayAdapter<Generator> {
        private final Context m_Context;
        private final Generator[] m_Generators;

        public ShopAdapter(Context context, Generator[] values) {
            // The layout id of -1 is never inflated by the base class, because getView below
            // always inflates its own row layout.
            super(context, -1, values);
            m_Context = context;
            m_Generators = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView passes in a scrolled-off row as convertView, so inflation happens only
            // for the first rows that fill the screen.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) m_Context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_shop_hero, parent, false);
            }

            ShopItemViewHolder holder;
            // A non-null tag means this row view already has a holder with its child views looked
            // up and its click listener attached, so that work runs once per row view rather than
            // once per getView call.
            if (rowView.getTag() != null) {
                holder = (ShopItemViewHolder)rowView.getTag();
            } else {
                holder = new ShopItemViewHolder();
                holder.img_shopitem_icon = (ImageView) rowView.findViewById(R.id.img_shopitem_icon);
                holder.ll_shopitem_upgrade = (LinearLayout) rowView.findViewById(R.id.ll_shopitem_upgrade);
                holder.ll_shopitem_hire = (LinearLayout) rowView.findViewById(R.id.ll_shopitem_hire);
                holder.ll_shopitem_levelreq = (LinearLayout) rowView.findViewById(R.id.ll_shopitem_levelreq);
                holder.lbl_shopitem_hire_cost = (TextView) rowView.findViewById(R.id.lbl_shopitem_hire_cost);
                holder.lbl_shopitem_upgrade_cost = (TextView) rowView.findViewById(R.id.lbl_shopitem_upgrade_cost);
                holder.lbl_shopitem_upgrade_dps = (TextView) rowView.findViewById(R.id.lbl_shopitem_upgrade_dps);
                holder.lbl_shopitem_name = (TextView) rowView.findViewById(R.id.lbl_shopitem_name);
                holder.lbl_shopitem_desc = (TextView) rowView.findViewById(R.id.lbl_shopitem_desc);
                holder.lbl_shopitem_level = (TextView) rowView.findViewById(R.id.lbl_shopitem_level);
                holder.lbl_shopitem_levelreq = (TextView) rowView.findViewById(R.id.lbl_shopitem_levelreq);
                holder.btn_shopitem_hire = (ImageButton) rowView.findViewById(R.id.btn_shopitem_hire);
                holder.img_shopitem_upgrade_a = (ImageView) rowView.findViewById(R.id.img_shopitem_upgrade_a);
                holder.img_shopitem_upgrade_b = (ImageView) rowView.findViewById(R.id.img_shopitem_upgrade_b);
                holder.img_shopitem_upgrade_c = (ImageView) rowView.findViewById(R.id.img_shopitem_upgrade_c);
                holder.img_shopitem_upgrade_d = (ImageView) rowView.findViewById(R.id.img_shopitem_upgrade_d);

                holder.btn_shopitem_hire.setOnClickListener(holder);

                rowView.setTag(holder);
            }
            // Both calls run on every getView, because a reused holder may now stand for a
            // different position. setGenerator redraws all position-dependent labels.
            holder.setAdapter(this);
            holder.setGenerator(getItem(position));


            return rowView;
        }

        /**
         * Holds the looked-up child views of one row together with display state cached from the
         * last draw. A holder outlives any single generator, since rows are recycled while
         * scrolling.
         */
        class ShopItemViewHolder implements View.OnClickListener {

            ImageView img_shopitem_icon;
            LinearLayout ll_shopitem_upgrade;
            LinearLayout ll_shopitem_hire;
            LinearLayout ll_shopitem_levelreq;
            TextView lbl_shopitem_hire_cost;
            TextView lbl_shopitem_upgrade_cost;
            TextView lbl_shopitem_upgrade_dps;
            TextView lbl_shopitem_name;
            TextView lbl_shopitem_desc;
            TextView lbl_shopitem_level;
            TextView lbl_shopitem_levelreq;
            ImageButton btn_shopitem_hire;

            private ImageView img_shopitem_upgrade_a;
            private ImageView img_shopitem_upgrade_b;
            private ImageView img_shopitem_upgrade_c;
            private ImageView img_shopitem_upgrade_d;

            ShopAdapter adapter;
            Generator generator;
            /**
             * True when the row shows the upgrade block (level above 0), false when it shows the
             * first-hire block. It decides which cost label the price goes into.
             */
            private boolean m_ShowingFullBuyButton;
            /**
             * Set to false to force the power and price labels to be rewritten on the next
             * setGenerator, even if the cached values match.
             */
            private boolean m_HasInit = false;

            // Strings which contain the current details
            private GeneratorType m_GenType;
            private String m_GeneratorSuffix;
            /**
             * The -999 values only give the first comparison something to compare against;
             * m_HasInit being false already forces the first write.
             */
            private float m_ActualPower = -999;
            private String m_FormattedPower;

            private long m_Level = -999;

            private long m_Price = -999;
            private String m_FormattedPrice;

            private Resources m_Resources;

            public ShopItemViewHolder() {
                m_Resources = getResources();
            }

            @Override
            public void onClick(View view) {
                // The purchase goes through only once the player level reaches the generator's
                // requirement. Affordability is left to the model's onBuyGenerator.
                if(generator.levelRequired <= ClickerModel.getInstance().getPlayerLevel()) {
                    ClickerModel.getInstance().onBuyGenerator(generator);
                    // The purchase can change both level and price, and with it which cost label
                    // is shown, so the cache is bypassed and the row redrawn here. Other rows keep
                    // their old state until the list next asks for views.
                    m_HasInit = false;
                    setGenerator(generator);
                }
            }

            public void setAdapter(ShopAdapter _adapter) {
                adapter = _adapter;
            }

            public void setGenerator(Generator _generator) {
                // The name and icon change only when a new generator is bound, since they depend
                // only on the generator. Everything below is redrawn on every call.
                if(generator != _generator) {
                    generator = _generator;
                    setText(lbl_shopitem_name, generator.name);
                    img_shopitem_icon.setImageResource(generator.resID);
                }

                // The row has three states. Locked shows only the level requirement, unlocked with
                // level 0 shows the hire block, and unlocked with level above 0 shows the upgrade
                // block.
                if(generator.levelRequired <= ClickerModel.getInstance().getPlayerLevel()) {
                    ll_shopitem_levelreq.setVisibility(View.INVISIBLE);
                    ll_shopitem_upgrade.setVisibility(View.VISIBLE);
                    ll_shopitem_hire.setVisibility(View.VISIBLE);

                    // Make sure we have the duplicated level text only when we have more than 0 items
                    if(generator.level <= 0) {
                        lbl_shopitem_level.setVisibility(View.INVISIBLE);
                        ll_shopitem_upgrade.setVisibility(View.INVISIBLE);
                        ll_shopitem_hire.setVisibility(View.VISIBLE);
                        // This flag decides which cost label receives the price and whether the
                        // power text is written. The locked branch sets it the same way, so the
                        // right label already holds the price when the row unlocks.
                        m_ShowingFullBuyButton = false;
                    } else {
                        lbl_shopitem_level.setVisibility(View.VISIBLE);
                        ll_shopitem_upgrade.setVisibility(View.VISIBLE);
                        ll_shopitem_hire.setVisibility(View.INVISIBLE);
                        m_ShowingFullBuyButton = true;
                    }
                } else {
                    ll_shopitem_levelreq.setVisibility(View.VISIBLE);
                    ll_shopitem_upgrade.setVisibility(View.INVISIBLE);
                    ll_shopitem_hire.setVisibility(View.INVISIBLE);
                    // The label shows one more than levelRequired; for example levelRequired 4 is
                    // drawn as "Lvl 5".
                    lbl_shopitem_levelreq.setText("Lvl " + (generator.levelRequired + 1));
                    m_ShowingFullBuyButton = generator.level > 0;
                }

                float powerWithUpgrades = generator.getPowerWithUpgrades();
                // The power is formatted with PUtils.formatNumber, but it is written only to the
                // upgrade label and only when that block is shown.
                if(m_ActualPower != powerWithUpgrades || m_HasInit == false) {
                    m_ActualPower = powerWithUpgrades;
                    m_FormattedPower = PUtils.formatNumber(m_ActualPower);
                    if(m_ShowingFullBuyButton == true)
                        setText(lbl_shopitem_upgrade_dps, "+" + m_FormattedPower);
                }

                long tempPrice = generator.getPrice();
                // For example, a price moving from 150 to 165 reformats it and writes it to
                // lbl_shopitem_upgrade_cost if the upgrade block is shown, or otherwise to
                // lbl_shopitem_hire_cost.
                if(m_Price != tempPrice || m_HasInit == false) {
                    m_Price = tempPrice;
                    m_FormattedPrice = PUtils.formatNumber(tempPrice);
                    if(m_ShowingFullBuyButton == true)
                        setText(lbl_shopitem_upgrade_cost, m_FormattedPrice);
                    else
                        setText(lbl_shopitem_hire_cost, m_FormattedPrice);
                }

                // The enabled button background needs both conditions: the model says the
                // generator is affordable and the player level reaches the requirement. Otherwise
                // the disabled drawable is used.
                if(ClickerModel.getInstance().canAffordGenerator(generator) == true
                        && generator.levelRequired <= ClickerModel.getInstance().getPlayerLevel()) {
                    btn_shopitem_hire.setBackgroundResource(R.drawable.button_shopitem);
                } else {
                    btn_shopitem_hire.setBackgroundResource(R.drawable.button_shopitem_disabled);
                }

                setText(lbl_shopitem_level, String.format(m_Resources.getString(R.string.level_short_x), Long.valueOf(generator.level)));
                lbl_shopitem_level.setVisibility(generator.level > 0 ? View.VISIBLE : View.INVISIBLE);
                // An owned generator shows its total contribution. An unowned one shows, in
                // brackets, the power a first purchase would add, both formatted with the default
                // locale's NumberFormat.
                if (generator.level > 0)
                    setText(lbl_shopitem_desc, NumberFormat.getInstance().format(generator.getContribution()) + " " + generator.textSuffix);
                else
                    setText(lbl_shopitem_desc, "(" + NumberFormat.getInstance().format(generator.getPowerWithUpgrades()) + " " + generator.textSuffix + ")");

                // The four upgrade marks fill in order, so upgradeLevel 2 shows a and b and hides
                // c and d, and any value of 4 or more shows all four.
                img_shopitem_upgrade_a.setVisibility(generator.upgradeLevel > 0 ? View.VISIBLE : View.INVISIBLE);
                img_shopitem_upgrade_b.setVisibility(generator.upgradeLevel > 1 ? View.VISIBLE : View.INVISIBLE);
                img_shopitem_upgrade_c.setVisibility(generator.upgradeLevel > 2 ? View.VISIBLE : View.INVISIBLE);
                img_shopitem_upgrade_d.setVisibility(generator.upgradeLevel > 3 ? View.VISIBLE : View.INVISIBLE);

                m_HasInit = true;
            }

            /**
             * Writes text to a label and logs an error when the label already holds that same
             * text.
             */
            private void setText(TextView lbl, String text)
            {
                if(lbl != null) {
                    // The check uses == so it compares object identity, not contents, and it
                    // triggers only when the very same String instance is set again. The text is
                    // written either way.
                    if (lbl.getText() != null && lbl.getText() == text) {
                        Log.e("ShopItemViewHolder", "Attempt to re-set the same text");
                    }
                }

                lbl.setText(text);
            }

        }

    }
}
