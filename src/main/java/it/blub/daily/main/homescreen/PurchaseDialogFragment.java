/*
 * Full-screen confirmation dialog for the pro purchase that can't be cancelled. It shows the
 * product price; the buy button calls the host's PurchaseListener.onBuyConfirmed and closes, and
 * cancel only closes. The product details come only from newInstance and are not saved, so they
 * must be set before the view is built.
 */
package it.blub.daily.main.homescreen;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.SkuDetails;

import app.ui.binding.DialogConfirmProBinding;

public class PurchaseDialogFragment extends DialogFragment
{
    private DialogConfirmProBinding binding;
    /**
     * Held only in memory, set by newInstance.
     */
    private SkuDetails skuDetails;

    private void onBuyClicked(View view)
    {
        // The host activity must implement PurchaseListener, or the cast throws.
        PurchaseListener listener = (PurchaseListener) getActivity();
        listener.onBuyConfirmed();
        dismiss();
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    public static PurchaseDialogFragment newInstance(SkuDetails skuDetails)
    {
        PurchaseDialogFragment fragment = new PurchaseDialogFragment();
        fragment.skuDetails = skuDetails;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Make sure the dialog/activity can't be closed except by button clicks:
        dialog.setCancelable(false);
        // Both calls are needed: DialogFragment applies its own cancelable flag to the dialog,
        // which would override a value set only on the dialog.
        setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = DialogConfirmProBinding.inflate(inflater, container, false);
        skuDetails.getSku();
        skuDetails.getPrice();
        // %s is filled with the price string as billing formats it, currency included.
        binding.tvPrice.setText(String.format("Current price: %s (non-recurring)", skuDetails.getPrice()));
        binding.btnOk.setOnClickListener(this::onBuyClicked);
        binding.btnCancel.setOnClickListener(this::onCancelClicked);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Fill the whole screen with a transparent background:
            Window window = dialog.getWindow();
            // -1 is MATCH_PARENT for both width and height; the transparent background lets the
            // layout draw its own frame.
            window.setLayout(-1, -1);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public interface PurchaseListener
    {
        void onBuyConfirmed();
    }
}
