/*
 * Base adapter for user photo views. Subclasses supply each user's name, photo and sex by
 * position, while the final getView builds or reuses a UserPhotoView and applies those values. It
 * also tracks one selected user id and invalidates the data set whenever that id changes.
 * Subclasses must also provide count, item and id, which BaseAdapter leaves abstract.
 */
package com.zenlalio.android.health.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.widget.UserPhotoView;

/**
 * Adapter that shows a photo view for each user.
 */

public abstract class RoleAdapter extends BaseAdapter
{
    private LayoutInflater  mInflater;

    private String          mSelectedUserId = null;

    public RoleAdapter(Context c)
    {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedUser(String selectedId)
    {
        // Notification is skipped only when both ids are non-null and equal; any change to or from
        // null always invalidates.
        if (mSelectedUserId == null || selectedId == null || !mSelectedUserId.equals(selectedId))
        {
            mSelectedUserId = selectedId;
            notifyDataSetInvalidated();
        }
    }
    

    public String getSelectedUserId()
    {
        return mSelectedUserId;
    }

    /**
     * get name of user at the given position
     */
    abstract public String getUserName(int position);

    abstract public Bitmap getPhoto(int position);

    abstract public int getUserSex(int position);

    abstract public int getUserPosition(String userName);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        UserPhotoView view = null;
        if (convertView != null)
        {
            // A recycled view is assumed to be a UserPhotoView inflated earlier by this method.
            view = (UserPhotoView) convertView;
        }
        else
        {
            view = (UserPhotoView) mInflater.inflate(R.layout.flow_list_item_user_item, parent, false);
        }

        view.setClickable(false);
        int sex = getUserSex(position);
        view.setUserSex(sex);

        Bitmap bp = getPhoto(position);
        view.setUserPhoto(bp);
        // The tag holds the row position and replaces any earlier tag on a recycled view.
        view.setTag(position);

        String userId = getUserName(position);
        if (userId != null)
        {
            view.setUserName(userId);
        }

        return view;
    }
}
