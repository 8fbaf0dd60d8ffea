/*
 * Watches typing in a CustomAutoCompleteView and, once at least three characters are entered,
 * searches a content provider for users, locations or cities. It maps the cursor rows into
 * UserLocView items, wraps them in an adapter and sets that adapter on the view. The same adapter
 * is also stored in the matching field of NewOrderFragment. The view's integer tag picks the
 * search and the field: 0 for users, 1 and 2 for locations, 3 to 5 for cities. With fewer than
 * three characters, it instead calls the fragment's enable method for that tag. User rows get
 * their address and locality from a second location query by locId.
 */
package com.solrania.tusker.autocomplete;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solrania.tusker.R;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.view.Locality;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.fragment.NewOrderFragment;

/**
 * onTextChanged casts the fragment to NewOrderFragment and the view's tag to int, so the view must
 * carry an Integer tag from 0 to 5 for any branch to act.
 */
public class CustomAutoCompleteTextChangedListener implements TextWatcher {

    public static final String TAG = "CustomAutoCompleteTextChangedListener";
    private Context context;
    private CustomAutoCompleteView mCustomAutoCompleteView;
    private Fragment mFragment;

    public CustomAutoCompleteTextChangedListener(Context context, Fragment mFragment, CustomAutoCompleteView customAutoCompleteTextView) {
        this.context = context;
        this.mFragment = mFragment;
        this.mCustomAutoCompleteView = customAutoCompleteTextView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Three characters is the threshold: "abc" starts a search, while "ab" goes to the
            // re-enable branch below.
            if (s.toString().length() >= 3) {
                // look up suggestions once there are 3 or more chars
                // in the CustomAutoCompleteTextView

                NewOrderFragment mf = (NewOrderFragment) mFragment;
                // Tag 0 searches users by the typed text, and the adapter is kept in the
                // fragment's myAdapter.
                if ((int) mCustomAutoCompleteView.getTag() == 0) {
                    UserLocView[] rowItems = getUser(s.toString());
                    // The dropdown height is set to 0 first and widened to WRAP_CONTENT only when
                    // the query returned rows, so an empty result opens no visible list.
                    mCustomAutoCompleteView.setDropDownHeight(0);

                    if (rowItems != null){
                        mCustomAutoCompleteView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    mf.myAdapter = new AutocompleteCustomArrayAdapter(context,
                            R.layout.user_row_item, rowItems);
                    mCustomAutoCompleteView.setAdapter(mf.myAdapter);
                    mf.myAdapter.notifyDataSetChanged();
                } else if((int) mCustomAutoCompleteView.getTag() == 1){
                    UserLocView[] rowItems = getLocation(s.toString());
                    mCustomAutoCompleteView.setDropDownHeight(0);

                    if (rowItems != null){
                        mCustomAutoCompleteView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    mf.shipAdapter = new AutocompleteCustomArrayAdapter(context,
                            R.layout.user_row_item, rowItems);
                    mCustomAutoCompleteView.setAdapter(mf.shipAdapter);
                    mf.shipAdapter.notifyDataSetChanged();
                } else if((int) mCustomAutoCompleteView.getTag() == 2){
                    UserLocView[] rowItems = getLocation(s.toString());
                    mCustomAutoCompleteView.setDropDownHeight(0);

                    if (rowItems != null){
                        mCustomAutoCompleteView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    mf.recvAdapter = new AutocompleteCustomArrayAdapter(context,
                            R.layout.user_row_item, rowItems);
                    mCustomAutoCompleteView.setAdapter(mf.recvAdapter);
                    mf.recvAdapter.notifyDataSetChanged();
                } else if((int) mCustomAutoCompleteView.getTag() == 3){
                    // Tags 3 to 5 run the city search and use the single-line city layout and
                    // adapter; the result goes into cityAdapter, shipCityAdapter or
                    // recvCityAdapter.
                    UserLocView[] rowItems = getCity(s.toString());
                    mCustomAutoCompleteView.setDropDownHeight(0);

                    if (rowItems != null){
                        mCustomAutoCompleteView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    mf.cityAdapter = new AutocompleteCityArrayAdapter(context,
                            R.layout.city, rowItems);
                    mCustomAutoCompleteView.setAdapter(mf.cityAdapter);
                    mf.cityAdapter.notifyDataSetChanged();
                } else if((int) mCustomAutoCompleteView.getTag() == 4){
                    UserLocView[] rowItems = getCity(s.toString());
                    mCustomAutoCompleteView.setDropDownHeight(0);

                    if (rowItems != null){
                        mCustomAutoCompleteView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    mf.shipCityAdapter = new AutocompleteCityArrayAdapter(context,
                            R.layout.city, rowItems);
                    mCustomAutoCompleteView.setAdapter(mf.shipCityAdapter);
                    mf.shipCityAdapter.notifyDataSetChanged();
                } else if((int) mCustomAutoCompleteView.getTag() == 5){
                    UserLocView[] rowItems = getCity(s.toString());
                    mCustomAutoCompleteView.setDropDownHeight(0);
                    if (rowItems != null){
                        mCustomAutoCompleteView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    mf.recvCityAdapter =
                            new AutocompleteCityArrayAdapter(context, R.layout.city, rowItems);
                    mCustomAutoCompleteView.setAdapter(mf.recvCityAdapter);
                    mf.recvCityAdapter.notifyDataSetChanged();
                }
            } else if (s.toString().length() < 3){
                // Below three characters no query runs and the current adapter is left in place;
                // only the fragment's input for this tag is re-enabled.
                NewOrderFragment mf = (NewOrderFragment) mFragment;
                if ((int) mCustomAutoCompleteView.getTag() == 0) {
                    mf.custUiEnable(true);
                } else if ((int) mCustomAutoCompleteView.getTag() == 1) {
                    mf.shipUiEnable(true);
                } else if ((int) mCustomAutoCompleteView.getTag() == 2) {
                    mf.recvUiEnable(true);
                } else if ((int) mCustomAutoCompleteView.getTag() == 3) {
                    mf.pincodeEnable();
                } else if ((int) mCustomAutoCompleteView.getTag() == 4) {
                    mf.shipPincodeEnable();
                } else if ((int) mCustomAutoCompleteView.getTag() == 5) {
                    mf.recvPincodeEnable();
                }
            }
        }catch (NullPointerException e){
            Logger.getInstance().error(TAG, e);
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Returns one UserLocView per matching user row, or null when the cursor is null or empty or
     * the query throws. The typed text goes to the provider as the last path segment, wrapped in %
     * characters, so "ram" is sent as "%ram%".
     */
    private UserLocView[] getUser(String userName) {
        UserLocView[] rowItems = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(
                    Schema.User.CONTENT_URI.buildUpon().appendPath("%" + userName + "%").build(),
                    Projection.USER_PROJECTION,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The array is sized from getCount, and i advances once per row, so each
                    // cursor row fills exactly one slot.
                    rowItems = new UserLocView[cursor.getCount()];
                    int i = 0;
                    UserLocView item1;
                    do {
                        item1 = new UserLocView();
                        item1.setName(CommonUtil.getInstance().toFirstLtrUprCase(cursor.getString(
                                cursor.getColumnIndex("f_name"))));
                        item1.setId(cursor.getString(
                                cursor.getColumnIndex("id")));
                        item1.setPhNo(cursor.getString(
                                cursor.getColumnIndex("p_mob")));
                        item1.setLocId(cursor.getString(
                                cursor.getColumnIndex("locId")));

                        // Each user row triggers a separate location query by its locId to fill in
                        // the address, city and locality.
                        item1 = getUserLocation(item1);
                        rowItems[i] = item1;
                        i++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // If mapping fails partway, the array already allocated is still returned, with the
            // remaining slots left null.
            Logger.getInstance().error(TAG, e);
        } finally {
            // The cursor is closed in finally, so it is released whether the loop completes or
            // throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return rowItems;
    }

    /**
     * Fills address, city and a Locality on the given item from the location row matching its
     * locId, and returns the same object. If no row matches or the query fails, the item comes
     * back unchanged. If several rows match, each overwrites the previous one, so the last row
     * wins.
     */
    private UserLocView getUserLocation(UserLocView item) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Schema.Location.CONTENT_URI.buildUpon().appendPath(item.getLocId()).build(),
                    Projection.LOCATION_PROJECTION,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    do {
                        item.setAddress(CommonUtil.getInstance().toFirstLetterUprCaseAdd(
                                cursor.getString(cursor.getColumnIndex("a_l1"))));

                        item.setCity(CommonUtil.getInstance().toFirstLtrUprCase(
                                cursor.getString(cursor.getColumnIndex("city"))));

                        Locality local = new Locality();
                        local.setPinCode(cursor.getString(cursor.getColumnIndex("pin")));
                        local.setPlaceId(cursor.getString(cursor.getColumnIndex("plc_id")));
                        local.setLocality(CommonUtil.getInstance().toFirstLetterUprCaseAdd(
                                cursor.getString(cursor.getColumnIndex("loc"))));
                        local.setS_dist(cursor.getString(cursor.getColumnIndex("s_dist")));
                        local.setDist(cursor.getString(cursor.getColumnIndex("dst")));

                        item.setLocal(local);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Works like getUser but searches locations directly. The row's id column becomes the locId,
     * and name and phone come from the location row itself, so no second query is needed.
     */
    private UserLocView[] getLocation(String locName) {
        UserLocView[] rowItems = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Schema.Location.CONTENT_URI.buildUpon().appendPath("%" + locName + "%").build(),
                    Projection.LOCATION_PROJECTION,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    rowItems = new UserLocView[cursor.getCount()];
                    int i = 0;
                    UserLocView item1;
                    do {
                        item1 = new UserLocView();
                        item1.setName(CommonUtil.getInstance().toFirstLtrUprCase(cursor.getString(
                                cursor.getColumnIndex("f_name"))));
                        item1.setPhNo(cursor.getString(
                                cursor.getColumnIndex("p_mob")));
                        item1.setLocId(cursor.getString(
                                cursor.getColumnIndex("id")));
                        item1.setAddress(CommonUtil.getInstance().toFirstLetterUprCaseAdd(
                                cursor.getString(cursor.getColumnIndex("a_l1"))));

                        item1.setCity(CommonUtil.getInstance().toFirstLtrUprCase(
                                cursor.getString(cursor.getColumnIndex("city"))));

                        Locality local = new Locality();
                        local.setPinCode(cursor.getString(cursor.getColumnIndex("pin")));
                        local.setPlaceId(cursor.getString(cursor.getColumnIndex("plc_id")));
                        local.setLocality(CommonUtil.getInstance().toFirstLetterUprCaseAdd(
                                cursor.getString(cursor.getColumnIndex("loc"))));
                        local.setS_dist(cursor.getString(cursor.getColumnIndex("s_dist")));
                        local.setDist(cursor.getString(cursor.getColumnIndex("dst")));

                        item1.setLocal(local);

                        rowItems[i] = item1;
                        i++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return rowItems;
    }

    /**
     * Sends the typed text wrapped in % characters to the CityPin provider. Each matching row
     * becomes a UserLocView with only its city set; the result is null when nothing matches or the
     * query fails.
     */
    private UserLocView[] getCity(String pin) {
        UserLocView[] rowItems = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Schema.CityPin.CONTENT_URI.buildUpon().appendPath("%" + pin + "%").build(),
                    Projection.CITY_PROJECTION,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    rowItems = new UserLocView[cursor.getCount()];
                    int i = 0;
                    UserLocView item1;
                    do {
                        item1 = new UserLocView();

                        item1.setCity(CommonUtil.getInstance().toFirstLtrUprCase(
                                cursor.getString(cursor.getColumnIndex("city"))));
                        rowItems[i] = item1;
                        i++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return rowItems;
    }

    /**
     * Nothing is done before or after a change; all work happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
