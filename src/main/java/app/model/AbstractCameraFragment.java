/*
 * Starts the camera or the gallery picker for a subclass and turns their results into calls to
 * onCameraResult and onImageStreamReady. For the camera it tracks two files: the one the caller
 * asked for and the one the camera really writes. The second is a cache file when the provider
 * cannot share the target on newer Android. Both are kept across recreation in the saved instance
 * state, so the result can still move the capture to the requested file. launchCamera must run
 * before a camera result arrives, because the result handler reads the requested file.
 */
package app.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.base.BaseViewFragment;

import it.blub.daily.main.DailyPhoto;
import it.blub.daily.util.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base fragment for camera and gallery interaction.
 */
public abstract class AbstractCameraFragment extends BaseViewFragment<PhotoDetailPresenter, PhotoDetailState> {

    private static final String BUNDLE_KEY_REQ_TARGET_URI = "AbstractCameraFragment_ReqTargetUri";
    private static final String BUNDLE_KEY_REAL_TARGET_URI = "AbstractCameraFragment_RealTargetUri";

    /**
     * Request codes that tell the camera and gallery results apart in onActivityResult. Any other
     * code is ignored there.
     */
    private static final int REQUEST_CAMERA_ACTION = 0x40D3;
    private static final int REQUEST_GALLERY_ACTION = 0x40D4;

    /**
     * The file the caller asked for. realTargetFile is where the camera writes, and the two differ
     * only when the capture goes through the cache.
     */
    private File requestTargetFile;
    private File realTargetFile;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the files saved in onSaveInstanceState, so a result that arrives after
        // recreation still finds them.
        if (savedInstanceState != null) {
            requestTargetFile = (File) savedInstanceState.getSerializable(BUNDLE_KEY_REQ_TARGET_URI);
            realTargetFile = (File) savedInstanceState.getSerializable(BUNDLE_KEY_REAL_TARGET_URI);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CAMERA_ACTION: {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to the cache file, so the image is moved to the requested
                    // file before the subclass is told.
                    if (!requestTargetFile.equals(realTargetFile)) {
                        try {
                            FileUtils.moveFile(realTargetFile, requestTargetFile);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    onCameraResult(true);
                } else {
                    onCameraResult(false);
                }

                break;
            }
            case REQUEST_GALLERY_ACTION: {
                // A cancelled pick makes no call to the subclass. On success the picked content is
                // opened through the content resolver, and the open stream is handed on without
                // being closed here.
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageURI = data.getData();

                    try {
                        InputStream imageStream = DailyPhoto.getAppContext().getContentResolver().openInputStream(imageURI);
                        onImageStreamReady(imageStream);
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (requestTargetFile != null) {
            outState.putSerializable(BUNDLE_KEY_REQ_TARGET_URI, requestTargetFile);
        }

        if (realTargetFile != null) {
            outState.putSerializable(BUNDLE_KEY_REAL_TARGET_URI, realTargetFile);
        }
    }

    void launchCamera(File targetFile) {
        requestTargetFile = targetFile;

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;

        try {
            // FileProvider throws IllegalArgumentException when the file lies outside the paths it
            // is set up to share, which leads to the fallback below.
            imageUri = FileProvider.getUriForFile(DailyPhoto.getAppContext(), "it.blub.daily.provider", targetFile);
            realTargetFile = targetFile;
        } catch (IllegalArgumentException e) {
            // the provider cannot serve the target: use it directly on old versions, else capture into the cache
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(targetFile);
                realTargetFile = targetFile;
            } else {
                // From Android N on, a plain file URI may not be handed to another app, so the
                // capture goes to a cache folder under the target's file name.
                File tempCacheDir = new File(DailyPhoto.getAppContext().getCacheDir(), "DailyPhotoCache");

                if (!tempCacheDir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    tempCacheDir.mkdirs();
                }

                realTargetFile = new File(tempCacheDir, targetFile.getName());

                try {
                    //noinspection ResultOfMethodCallIgnored
                    realTargetFile.createNewFile();
                    imageUri = FileProvider.getUriForFile(DailyPhoto.getAppContext(), "it.blub.daily.provider", realTargetFile);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }

        // The camera app writes the full image to this URI.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        try {
            startActivityForResult(cameraIntent, REQUEST_CAMERA_ACTION);
        } catch (ActivityNotFoundException e) {
            // A missing camera app or any other start failure is shown as a toast instead of
            // starting a capture.
            Toast.makeText(getActivity(), "No camera app found.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Failed to start camera for reason: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/jpeg");

        startActivityForResult(intent, REQUEST_GALLERY_ACTION);
    }

    public abstract void onCameraResult(boolean success);

    public abstract void onImageStreamReady(InputStream stream);
}
