/*
 * Shows the shop screen. The fragment inflates a layout with a title label and a list, and fills
 * the list through an ArrayAdapter over the items BillingItemManager returns. The adapter binds
 * each item into a recycled row using a view holder kept in the row's tag. Tapping a row's button
 * asks the item currently bound to that row to start its purchase.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.utils.BillingItem;
import com.brivezo.utils.BillingItemManager;
import com.brivezo.utils.PUtils;

public class IAPFragment extends Fragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	Resources res;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		res = getResources();

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		
		ListView lview = (ListView) view.findViewById(R.id.lview_shop);
		
		adapter = new IAPAdapter(getActivity(), BillingItemManager.getItems());
		lview.setAdapter(adapter);

		lbl_shop_title = (TextView) view.findViewById(R.id.lbl_shop_title);
		lbl_shop_title.setText(res.getString(R.string.getmore));
		
		return view;
	}
	
	public IAPAdapter adapter;
	public TextView lbl_shop_title;
	
	public class IAPAdapter extends ArrayAdapter<BillingItem> {

		private final BillingItem[] m_Items;
		private final Context m_Context;
		
		public IAPAdapter(Context context, BillingItem[] values)
		{
			// getView is overridden, so the base class's row layout id given here is not used for
			// list rows.
			super(context, -1, values);

			m_Context = context;
			m_Items = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuse the recycled row when there is one, inflate otherwise.
			if (convertView == null) {
				LayoutInflater linflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = linflater.inflate(R.layout.list_item_shop_iap, parent, false);
			}

			BillingItemViewHolder holder;
			// A freshly inflated row has no tag, so its holder is created, stored as the tag and
			// wired to the row's views once; recycled rows reuse the holder they carry.
			if(convertView.getTag() != null)
				holder = (BillingItemViewHolder) convertView.getTag();
			else
			{
				holder = new BillingItemViewHolder();
				convertView.setTag(holder);
				holder.initFromView(convertView);
			}
			
			// Runs on every bind, because a recycled row may now be showing a different position.
			holder.setItem(getItem(position));

			return convertView;
		}
		
		class BillingItemViewHolder implements View.OnClickListener {

		    private BillingItem m_Item;
		    private Resources m_Resources = getResources();
		    private TextView		lbl_shopitem_name,
									lbl_shopitem_desc,
									lbl_shopitem_price,
									lbl_item_iap_bestvalue,
									lbl_shopitem_get;

		    private ImageView img_icon;
		    
		    public BillingItemViewHolder() {
		    }
		    
		    public void initFromView(View convertView) {
		        lbl_shopitem_get = (TextView) convertView.findViewById(R.id.lbl_shopitem_get);
		        lbl_item_iap_bestvalue = (TextView) convertView.findViewById(R.id.lbl_item_iap_bestvalue);
		        lbl_shopitem_price = (TextView) convertView.findViewById(R.id.lbl_shopitem_price);
		        lbl_shopitem_name = (TextView) convertView.findViewById(R.id.lbl_shopitem_name);
		        lbl_shopitem_desc = (TextView) convertView.findViewById(R.id.lbl_shopitem_desc);
		        img_icon = PUtils.getImageView(convertView, R.id.img_shopitem_icon);
		        // The holder itself is the click listener, so a row's button always acts on
		        // whichever item setItem last assigned.
		        convertView.findViewById(R.id.btn_shopitem_hire).setOnClickListener(this);
		    }
		    
		    public void onClick(View v) {
		    	m_Item.requestPurchase();
		    }

		    public void setItem(BillingItem _item) {
		    	// Name, description and icon change only when the row moves to a different item
		    	// object. Price and badges are refreshed on every bind, so a price filled in later
		    	// by the inventory query still appears.
		    	if(m_Item != _item)
		    	{
		    		m_Item = _item;
			        lbl_shopitem_name.setText(_item.name);
			        lbl_shopitem_desc.setText(_item.description);
			        img_icon.setImageResource(_item.resourceID);
		    	}
		        lbl_shopitem_price.setText(_item.price);
		        
		        // bestValue wins over mostPopular when both are set. Either flag hides the get
		        // label and shows the badge with its own text, while neither flag restores the get
		        // label.
		        if(_item.bestValue)
		        {
			        lbl_shopitem_get.setVisibility(View.GONE);
			        lbl_item_iap_bestvalue.setVisibility(View.VISIBLE);
			        lbl_item_iap_bestvalue.setText(getString(R.string.best_value));
		        }
		        else if(_item.mostPopular)
		        {
			        lbl_shopitem_get.setVisibility(View.GONE);
			        lbl_item_iap_bestvalue.setVisibility(View.VISIBLE);
			        lbl_item_iap_bestvalue.setText(getString(R.string.most_popular));
		        }
		        else
		        {
			        lbl_shopitem_get.setVisibility(View.VISIBLE);
			        lbl_item_iap_bestvalue.setVisibility(View.GONE);
		        }
		    }
		}
	}
}
