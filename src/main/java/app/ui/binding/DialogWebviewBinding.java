/*
 * Builds or wraps the dialog_webview tree: a FrameLayout root with a button area, an OK text and a
 * WebView. inflate creates the tree unattached, adds it to the parent when asked, then calls bind.
 * bind looks up the three views by ID in order and either returns a full binding or throws naming
 * the first missing ID. The field names differ from the IDs (buttonAreaDialog for
 * buttonAreaDialogVw, okDialog for ok_DialogWv, webView for wv_DialogWv).
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.dialog_webview</code>.
 */
public final class DialogWebviewBinding {
    private final @NonNull
    FrameLayout rootView;

    public final @NonNull
    RelativeLayout buttonAreaDialog;

    public final @NonNull
    TextView okDialog;

    public final @NonNull
    WebView webView;

    private DialogWebviewBinding(final @NonNull FrameLayout rootView,
                                 final @NonNull RelativeLayout buttonAreaDialog, final @NonNull TextView okDialog,
                                 final @NonNull WebView webView) {
        this.rootView = rootView;
        this.buttonAreaDialog = buttonAreaDialog;
        this.okDialog = okDialog;
        this.webView = webView;
    }

    public @NonNull
    FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWebviewBinding inflate(@NonNull final LayoutInflater inflater,
                                               @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps the returned view as this layout's root; the parent only gives
        // layout parameters.
        final View root = inflater.inflate(R.layout.dialog_webview, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWebviewBinding bind(@NonNull final View rootView) {
        int id;
        // Each break skips the return and leaves id set to the ID that was not found.
        missingId:
        {
            id = R.id.buttonAreaDialogVw;
            RelativeLayout buttonAreaDialog = rootView.findViewById(id);
            if (buttonAreaDialog == null) {
                break missingId;
            }

            id = R.id.ok_DialogWv;
            TextView okDialog = rootView.findViewById(id);
            if (okDialog == null) {
                break missingId;
            }

            id = R.id.wv_DialogWv;
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // Reached only after all three lookups succeed; the cast throws ClassCastException if
            // the root is not a FrameLayout.
            return new DialogWebviewBinding((FrameLayout) rootView, buttonAreaDialog, okDialog,
                    webView);
        }
        // Turns the failing ID into a resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
