/*
 * Binds each shopping-cart entry to a recycled list row. ShoppingCartCache holds the row's child
 * views. Every quantity or selection change goes to an IStoreCart listener set through
 * setiStoreCart. getView picks the row's enabled state and check icon from the entry's valid and
 * tag values. It then rebinds the click handlers on every call, so they capture the current entry
 * and holder. The adapter only changes what the row shows. When no listener is set, clicks still
 * update the row but report nothing.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivilia.ihome.module.shop.StoreCartTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsDetailsActivity;

public class ShoppingCartAdapter extends ModeListAdapter<StoreCartTo> {


    /**
     * Receiver of the four cart callbacks; it is null until setiStoreCart is called, and every
     * click handler checks it before calling.
     */
    private IStoreCart iStoreCart;

    public ShoppingCartAdapter(Context context) {
        super(context);
        mContext = context;

    }

    public IStoreCart getiStoreCart() {
        return iStoreCart;

    }

    public void setiStoreCart(
        IStoreCart iStoreCart) {
        this.iStoreCart = iStoreCart;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShoppingCartCache uiHolder;
        // A new row is inflated and its holder stored as the view tag, while a recycled row takes
        // its holder back from the tag, so a holder always belongs to the view it was built from.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_shopping_cart, null);
            uiHolder = new ShoppingCartCache(convertView);
            convertView.setTag(uiHolder);
        } else {
            uiHolder = (ShoppingCartCache) convertView.getTag();
        }
        final StoreCartTo cartTo = mList.get(position);
        // Valid 0 marks an entry that cannot be bought: the check box is disabled, the quantity
        // controls and count are hidden, and the tip is shown. The other branches show the
        // controls and choose the icon from tag, selector_check_icon for tag 0 and
        // selector_btn_list_check for tag 1, with valid 1 and 2 handled alike. Any other
        // combination leaves the recycled row as it was last drawn.
        if (cartTo.getValid() == 0) {
            uiHolder.getmChecked().setEnabled(false);
            uiHolder.getmNumberDown().setVisibility(View.GONE);
            uiHolder.getmNumberUp().setVisibility(View.GONE);
            uiHolder.getmBuyNumber().setVisibility(View.GONE);
            uiHolder.getmTip().setVisibility(View.VISIBLE);

            uiHolder.getmChecked().setImageResource(R.drawable.list_btn_prohibit_n);

        } else if (cartTo.getValid() == 1 && cartTo.getTag() == 0) {

            uiHolder.getmChecked().setEnabled(true);
            uiHolder.getmNumberDown().setVisibility(View.VISIBLE);
            uiHolder.getmNumberUp().setVisibility(View.VISIBLE);
            uiHolder.getmBuyNumber().setVisibility(View.VISIBLE);
            uiHolder.getmTip().setVisibility(View.GONE);

            uiHolder.getmChecked().setImageResource(R.drawable.selector_check_icon);
        } else if (cartTo.getTag() == 1 && cartTo.getValid() == 2) {
            uiHolder.getmChecked().setEnabled(true);
            uiHolder.getmNumberDown().setVisibility(View.VISIBLE);
            uiHolder.getmNumberUp().setVisibility(View.VISIBLE);
            uiHolder.getmBuyNumber().setVisibility(View.VISIBLE);
            uiHolder.getmTip().setVisibility(View.GONE);

            uiHolder.getmChecked().setImageResource(R.drawable.selector_btn_list_check);
        } else if (cartTo.getTag() == 1 && cartTo.getValid() == 1) {
            uiHolder.getmChecked().setEnabled(true);
            uiHolder.getmNumberDown().setVisibility(View.VISIBLE);
            uiHolder.getmNumberUp().setVisibility(View.VISIBLE);
            uiHolder.getmBuyNumber().setVisibility(View.VISIBLE);
            uiHolder.getmTip().setVisibility(View.GONE);
            uiHolder.getmChecked().setImageResource(R.drawable.selector_btn_list_check);
        } else if (cartTo.getValid() == 2 && cartTo.getTag() == 0) {
            uiHolder.getmChecked().setEnabled(true);
            uiHolder.getmNumberDown().setVisibility(View.VISIBLE);
            uiHolder.getmNumberUp().setVisibility(View.VISIBLE);
            uiHolder.getmBuyNumber().setVisibility(View.VISIBLE);
            uiHolder.getmTip().setVisibility(View.GONE);
            uiHolder.getmChecked().setImageResource(R.drawable.selector_check_icon);
        }

        uiHolder.getmGoodsName().setText(cartTo.getName());
        uiHolder.getmGoodsUnitPrice().setText("￥" + cartTo.getPrice());

        // Images is a semicolon-separated list and only its first entry is loaded, so
        // "a.jpg;b.jpg" shows a.jpg through MainApp.getImagePath.
        if (!TextUtils.isEmpty(cartTo.getImages())) {
            String[] mPath = cartTo.getImages().split(";");
            if (!TextUtils.isEmpty(mPath[0])) {
                uiHolder.getmGoodsIcon().setScaleType(ImageView.ScaleType.FIT_XY);
                mImageLoader.displayImage(MainApp.getImagePath(mPath[0]), uiHolder.getmGoodsIcon());
            }
        }
        uiHolder.getmBuyNumber().setText(cartTo.getBuyQty() + "");
        // Both buttons are enabled again on every bind, even if a limit or a check-box click had
        // disabled them; the limits are applied again on the next click.
        uiHolder.getmNumberDown().setEnabled(true);
        uiHolder.getmNumberUp().setEnabled(true);
        uiHolder.getmNumberDown().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHolder.getmNumberUp().setEnabled(true);
                // The new count comes from the text on screen, not from the entry, and is kept at
                // 1 or more: text 3 becomes 2, while text 2 becomes 1, shows 1 and disables the
                // down button.
                int number = Integer.parseInt(uiHolder.getmBuyNumber().getText().toString());
                number--;
                if (number > 1) {
                    uiHolder.getmBuyNumber().setText(String.valueOf(number));
                } else {
                    uiHolder.getmBuyNumber().setText(String.valueOf(1));
                    uiHolder.getmNumberDown().setEnabled(false);
                }
                // The clamped count and the entry are stored as tags on this button and read back
                // through v, which is the same button, to build the callback arguments.
                uiHolder.getmNumberDown().setTag(R.id.tag_first, Integer.parseInt(uiHolder.getmBuyNumber().getText().toString()));
                uiHolder.getmNumberDown().setTag(R.id.tag_second, cartTo);

                if (iStoreCart != null) {
                    iStoreCart.downSelectorItem((Integer) v.getTag(R.id.tag_first), (StoreCartTo) v.getTag(R.id.tag_second));
                }
            }
        });

        uiHolder.getmNumberUp().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHolder.getmNumberDown().setEnabled(true);
                // Counts are capped at 999: text 5 becomes 6, while text 998 becomes 999, which is
                // not below the cap, so 999 is shown and the up button is disabled.
                int number = Integer.parseInt(uiHolder.getmBuyNumber().getText().toString());
                number++;
                if (number < 999) {
                    uiHolder.getmBuyNumber().setText(String.valueOf(number));
                } else {
                    uiHolder.getmNumberUp().setEnabled(false);
                    uiHolder.getmBuyNumber().setText(String.valueOf(999));
                }
                uiHolder.getmNumberUp().setTag(R.id.tag_first, Integer.parseInt(uiHolder.getmBuyNumber().getText().toString()));
                uiHolder.getmNumberUp().setTag(R.id.tag_second, cartTo);

                if (iStoreCart != null) {
                    iStoreCart.upSelectorItem((Integer) v.getTag(R.id.tag_first), (StoreCartTo) v.getTag(R.id.tag_second));
                }
            }
        });

        uiHolder.getmChecked().setOnClickListener(new View.OnClickListener() {
            // Tag 0 counts as unchecked and any other tag as checked. The adapter never writes
            // tag, so each click decides again from whatever value the entry holds at that moment.
            public boolean isUnchecked() {
                if (cartTo.getTag() == 0) {
                    return true;
                } else if (cartTo.getTag() == 1) {
                    return false;
                }
                return false;
            }

            @Override
            public void onClick(View v) {
               final boolean checking = isUnchecked();
              // The count on screen travels with the selection callbacks in the same way as with
              // the quantity buttons.
              uiHolder.getmChecked().setTag(R.id.tag_first, Integer.parseInt(uiHolder.getmBuyNumber().getText().toString()));
              uiHolder.getmChecked().setTag(R.id.tag_second, cartTo);
                // Checking swaps in the checked icon, enables the quantity buttons and reports
                // selectorItem; unchecking swaps back, disables them and reports
                // deleteSelectorItem.
                if (checking) {

                    uiHolder.getmChecked().setImageResource(R.drawable.selector_btn_list_check);
                    uiHolder.getmNumberDown().setEnabled(true);
                    uiHolder.getmNumberUp().setEnabled(true);

                    if (iStoreCart != null) {
                        iStoreCart.selectorItem((Integer) v.getTag(R.id.tag_first), (StoreCartTo) v.getTag(R.id.tag_second));
                    }
                } else {

                    uiHolder.getmChecked().setImageResource(R.drawable.selector_check_icon);
                    uiHolder.getmNumberDown().setEnabled(false);
                    uiHolder.getmNumberUp().setEnabled(false);

                    if (iStoreCart != null) {
                        iStoreCart.deleteSelectorItem((Integer) v.getTag(R.id.tag_first), (StoreCartTo) v.getTag(R.id.tag_second));
                    }
                }


            }
        });

        uiHolder.getmLayoutInfo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the goods details screen for this entry's itemSid; with
                // FLAG_ACTIVITY_CLEAR_TOP, if that screen is already in the task, the activities
                // above it are closed instead of another copy being stacked.
                Intent intent = new Intent(mContext, AiKiaGoodsDetailsActivity.class);
                intent.putExtra("itemSid", cartTo.getItemSid());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Callbacks from a cart row; each receives the count the row shows after the change and the
     * entry it belongs to.
     */
    public interface IStoreCart {
        void selectorItem(int mBuyNumber, StoreCartTo cartItem);

        void deleteSelectorItem(int mBuyNumber, StoreCartTo cartItem);

        void downSelectorItem(int mBuyNumber, StoreCartTo cartItem);

        void upSelectorItem(int mBuyNumber, StoreCartTo cartItem);

    }
}
