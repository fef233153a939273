/*
 * The host calls setGroupProfile before the view is built, and onCreateView then fills the name
 * field and the icon from those values. An icon picked in this fragment takes precedence over the
 * stored image bytes. Tapping the icon asks another app for an image, and onActivityResult decodes
 * and scales it into pickedIcon. The Done button checks the name and casts the host activity to
 * GroupNameAndIconListener, so the host has to implement that interface.
 */
package com.solvidor.TimeToCall.messaging_ui.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Chooses a group's name and icon. "Done" hands the host (a GroupNameAndIconListener) the name and
 * the picked icon; when editing, a name that did not change and an icon that was not picked are
 * passed as null.
 */
public class GroupProfileFragment extends Fragment {

    /**
     * Lets onActivityResult tell the icon pick apart from other results.
     */
    private static final int REQUEST_ICON = 1;

    private String groupName;
    private byte[] groupImage;
    private boolean editing;
    /**
     * Stays null until an image is decoded, so Done passes null for the icon when none was picked.
     */
    private Bitmap pickedIcon;
    private ImageView icon;

    public void setGroupProfile(String groupId, String groupName, byte[] groupImage, boolean editing) {
        this.groupName = groupName;
        this.groupImage = groupImage;
        this.editing = editing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_profile_fragment, container, false);
        final EditText name = (EditText) view.findViewById(R.id.group_profile_name);
        icon = (ImageView) view.findViewById(R.id.group_profile_icon);
        name.setText(groupName);
        if (pickedIcon != null) {
            icon.setImageBitmap(pickedIcon);
        } else if (groupImage != null) {
            icon.setImageBitmap(BitmapFactory.decodeByteArray(groupImage, 0, groupImage.length));
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ICON);
            }
        });
        view.findViewById(R.id.group_profile_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank names are refused with an error on the field and nothing is passed on.
                // Trimming turns "  Team " into "Team". When editing, a trimmed name equal to the
                // stored one is sent as null so the host can skip the rename; when creating, the
                // name is always sent.
                String newName = name.getText().toString().trim();
                if (newName.length() == 0) {
                    name.setError(getString(R.string.group_profile_name_missing));
                    return;
                }
                ((GroupNameAndIconListener) getActivity()).onGroupNameAndIconChanged(
                        editing && newName.equals(groupName) ? null : newName, pickedIcon);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ICON && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, one sixteenth of the pixels, to
                // keep memory low before scaling.
                options.inSampleSize = 4;
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in, null, options);
                if (in != null) {
                    in.close();
                }
                if (bitmap != null) {
                    // Scales to 256 pixels wide and keeps the aspect ratio: a 1000x750 decode
                    // gives 256 * 750 / 1000 = 192 pixels high. Math.max keeps the divisor at
                    // least 1.
                    pickedIcon = Bitmap.createScaledBitmap(bitmap, 256, 256 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
                    icon.setImageBitmap(pickedIcon);
                }
            } catch (IOException e) {
                // The icon shown before stays, and so does pickedIcon.
                Logger.getInstance().error("GroupProfileFragment: cannot read icon " + e);
            }
        }
    }
}
