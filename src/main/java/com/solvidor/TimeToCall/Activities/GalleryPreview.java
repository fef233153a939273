/*
 * Lets the user pick an image through an ACTION_PICK chooser and shows it for accept or cancel,
 * loading it with ImageLoadTask into previewImage. A result that is not a gallery image is passed
 * to MediaFetcherActivity with the same request code and the video size limit, so its result comes
 * back into onActivityResult. The chosen uri is saved in the instance state, so a recreated
 * activity reloads the image instead of opening the picker again.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.messaging_ui.MaxParticipantsProvider;
import com.solvidor.TimeToCall.messaging_ui.MediaFetcher.MediaFetcherActivity;
import com.solvidor.TimeToCall.messaging_ui.MediaFetcher.MediaResourceType;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;

public class GalleryPreview extends Activity
{
    ImageView previewImage;

    private Button cancelButton;
    private Button acceptButton;

    Intent pickIntent;
    Uri imageUri;

    /**
     * Recycled and cleared in onDestroy.
     */
    Bitmap previewBitmap;

    private ImageLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.getInstance().debug("GalleryPreview.onCreate()");

        super.onCreate(savedInstanceState);

        LocalizedStrings localizedStrings = AppStrings.getLocalizedStrings();

        setContentView(R.layout.gallery_preview);
        previewImage = (ImageView) findViewById(R.id.gallery_preview_image);

        cancelButton = (Button) findViewById(R.id.gallery_preview_cancel);
        acceptButton = (Button) findViewById(R.id.gallery_preview_accept);

        cancelButton.setOnClickListener(new CancelPreviewClickListener(this));
        acceptButton.setOnClickListener(new AcceptPreviewClickListener(this));

        acceptButton.setText(localizedStrings.getString("GALLERY_PREVIEW_ACCEPT"));
        cancelButton.setText(localizedStrings.getString("GALLERY_PREVIEW_CANCEL"));

        pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // The picker opens only on a first creation.
        if(savedInstanceState == null)
        {
            startActivityForResult(pickIntent, 0);
        }
        else
        {
            if(imageUri == null)
            {
                // On recreation the image is reloaded from the saved uri. If no uri was saved,
                // nothing starts here, and the picker's pending result arrives through
                // onActivityResult instead.
                if(savedInstanceState.containsKey("uri"))
                {
                    imageUri = Uri.parse(savedInstanceState.getString("uri"));
                    loadTask = new ImageLoadTask(this);
                    loadTask.execute();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A uri is saved only after a gallery image was chosen, so an open picker leaves nothing
        // to restore.
        if(imageUri != null)
        {
            outState.putString("uri", imageUri.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, a missing intent or a missing uri all fall to the else branch, which
        // returns RESULT_CANCELED and closes the preview.
        if(resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
        {
        	MediaResourceType resourceType = MediaFetcherActivity.resolveResourceType(data.getData());
        	if (resourceType != MediaResourceType.GalleryResource) {
            	Intent intent = new Intent(this, MediaFetcherActivity.class);
            	long videoMaxSizeMb = MaxParticipantsProvider.getVideoMaxSizeMb(); 
            	
        		// Anything but a gallery image is handed to MediaFetcherActivity, with its type as the action
        		intent.setData(data.getData());
				intent.putExtra("VIDEO_MAX_SIZE_MB", videoMaxSizeMb);
				// The resource type's enum name is sent as the intent action.
				intent.setAction(resourceType.name());
				startActivityForResult(intent, requestCode);
        	} else {
                imageUri = data.getData();
                loadTask = new ImageLoadTask(this);
                loadTask.execute();
        	}
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(previewBitmap != null)
        {
            try
            {
                // recycle frees the bitmap's pixel memory now, rather than waiting for garbage
                // collection.
                previewBitmap.recycle();
                previewBitmap = null;
            }
            catch(Exception e)
            {
                Logger.getInstance().error("Error recycling image in GalleryPreview");
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back triggers the cancel button's listener, so both act the same way.
        cancelButton.performClick();
    }
}
