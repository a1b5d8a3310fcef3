/*
 * Full-screen dialog that shows an HTML asset file in a WebView with a single OK button.
 * newInstance puts the asset path into the arguments. onCreate takes the path from the saved
 * bundle first, then from the arguments, and throws if neither has it. onSaveInstanceState writes
 * the path back under the same key. onCreateView inflates the binding and loads the asset text
 * into the web view, and onStart stretches the window. Back presses and outside touches are turned
 * off, so the OK button closes it.
 */
package app.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.ui.binding.DialogWebviewBinding;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HtmlDialog extends DialogFragment {
  /**
   * The same key is used for the arguments and the saved state.
   */
  private static final String DIALOG_CONTENT_FILENAME_KEY = "DialogHtmlOkOnlyFilename";

  private String assetFileName;
  /**
   * Set only between onCreateView and onDestroyView.
   */
  private DialogWebviewBinding binding;

  private void loadContent() {
    StringBuilder buf = new StringBuilder();
    // try-with-resources closes both the stream and the reader, and the reader decodes with the
    // platform default charset.
    try (InputStream json = getActivity().getAssets().open(assetFileName);
         BufferedReader in =
             new BufferedReader(new InputStreamReader(json))) {
      String str;
      // readLine drops line breaks, so each line is put back with its own, and words at a line's
      // end stay apart from the next line's first word.
      while ((str = in.readLine()) != null) {
        buf.append(str).append('\n');
      }
    } catch (Exception e) {
      binding.webView.loadDataWithBaseURL(null, "Failed to load content", "text/html", "utf-8", null);
      return;
    }
    // With a base URL the page is loaded as it is, so "#" and "%" need no encoding.
    binding.webView.loadDataWithBaseURL(null, buf.toString(), "text/html", "utf-8", null);
  }

  private void onOkClicked(View view) {
    close();
  }

  public static HtmlDialog newInstance(String assetPath) {
    HtmlDialog f = new HtmlDialog();
    Bundle args = new Bundle();
    args.putString(DIALOG_CONTENT_FILENAME_KEY, assetPath);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The saved bundle takes priority over the arguments here, the reverse of the order used in
    // BaseViewFragment.
    if (savedInstanceState != null) {
      assetFileName = savedInstanceState.getString(DIALOG_CONTENT_FILENAME_KEY);
    } else if (getArguments() != null) {
      assetFileName = getArguments().getString(DIALOG_CONTENT_FILENAME_KEY);
    }

    if (assetFileName == null) {
      // Failing in onCreate stops the dialog before a view is built with no content.
      throw new IllegalStateException("Dialog content could not be restored");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    Dialog d = super.onCreateDialog(bundle);
    d.setCancelable(false);
    // Both the dialog and the fragment are made non-cancelable, so back presses and outside
    // touches do not dismiss it.
    setCancelable(false);
    return d;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    binding = DialogWebviewBinding.inflate(inflater, container, false);
    // loadContent writes into binding, so it must run after inflation.
    loadContent();

    binding.okDialog.setOnClickListener(this::onOkClicked);
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    // Dropping the binding lets the destroyed view be collected while the fragment lives on.
    binding = null;
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    state.putString(DIALOG_CONTENT_FILENAME_KEY, assetFileName);
  }

  @Override
  public void onStart() {
    super.onStart();

    Dialog dialog = getDialog();
    if (dialog != null) {
      // The dialog window exists only once the dialog is created, so the full-screen size is set
      // here, and the transparent background leaves only the layout's own drawing.
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  public void close() {
    dismiss();
  }
}
