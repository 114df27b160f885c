/*
 * Hosts a single dialog picked by the "dialog" intent extra, which is compared with each
 * DialogType value. For most dialogs the activity registers itself as the listener, and each
 * callback ends the activity through finishWithResult. finishWithResult returns the action's
 * string under "action", a null "position" and requestCode as the result code. A missing or
 * unknown extra shows no dialog and leaves the activity open.
 */
package com.priretor.taqki;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.dialog.ConfirmExitDialogFragment;
import app.dialog.NoBalanceDialog;
import app.dialog.RegisterAlertDialog;
import app.dialog.SessionDeactivatedDialog;
import app.dialog.WaitForNextRoundDialog;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DialogActivity extends AppCompatActivity implements ConfirmExitDialogFragment.ConfirmExitListener, SessionDeactivatedDialog.ISessionDesactivated, NoBalanceDialog.IChangeAnswer, WaitForNextRoundDialog.IWaitForNextRoundAlert {

    /**
     * Passed to setResult as the result code, not used as a request code. It is public and
     * mutable, so changing it affects every later result.
     */
    public static int requestCode;
    public static final DialogActivity.Companion Companion;


    /**
     * Both cancel actions send the same "Canceled" string, so a receiver cannot tell them apart,
     * and GoToStore sends an empty string.
     */
    public enum DialogResultAction {
        GameDialogCanceled("Canceled"),
        ConfirmExitCanceled("Canceled"),
        GoToStore(""),
        ExitBroadcastConfirmed("ExitBroadcastConfirmed");

        private final String value;

        public final String getValue() {
            return this.value;
        }

        private DialogResultAction(String value) {
            this.value = value;
        }
    }

    public enum DialogType {
        NotEnoughBalance("NotEnoughBalance"),
        WaitForNextRound("WaitForNextRound"),
        Register("Register"),
        ConfirmExit("ConfirmExit"),
        SessionDeactivated("SessionDeactivated");

        private final String value;

        public final String getValue() {
            return this.value;
        }

        private DialogType(String value) {
            this.value = value;
        }
    }
    public static final int getResultCode() {
        return requestCode;
    }

    @Override
    public void onCancel() {
        this.finishWithResult(DialogResultAction.ConfirmExitCanceled, null);
    }

    @Override
    public void onConfirm() {
        this.finishWithResult(DialogResultAction.ExitBroadcastConfirmed, null);
    }

    /**
     * Finishing the wait and dismissing the dialog both report GameDialogCanceled.
     */
    @Override
    public void onWaitFinished() {
        this.finishWithResult(DialogResultAction.GameDialogCanceled, null);
    }

    @Override
    public void onStoreClicked() {
        this.finishWithResult(DialogResultAction.GoToStore, null);
    }

    @Override
    public void onDismissed() {
        this.finishWithResult(DialogResultAction.GameDialogCanceled, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // areEqual handles null safely, so a missing extra matches none of the branches below.
        String dialog = this.getIntent().getStringExtra("dialog");
        if (Intrinsics.areEqual(dialog, DialogType.NotEnoughBalance.getValue())) {
            this.showNotEnoughBalanceDialog(new NoBalanceDialog());
        } else if (Intrinsics.areEqual(dialog, DialogType.Register.getValue())) {
            this.showRegisterDialog(new RegisterAlertDialog());
        } else if (Intrinsics.areEqual(dialog, DialogType.SessionDeactivated.getValue())) {
            this.showSessionDeactivatedDialog(new SessionDeactivatedDialog());
        } else if (Intrinsics.areEqual(dialog, DialogType.WaitForNextRound.getValue())) {
            this.showWaitForNextRoundDialog(new WaitForNextRoundDialog());
        } else if (Intrinsics.areEqual(dialog, DialogType.ConfirmExit.getValue())) {
            this.showConfirmExitDialog(new ConfirmExitDialogFragment());
        }

    }

    private final void showNotEnoughBalanceDialog(NoBalanceDialog dialog) {
        dialog.setCancelable(true);
        dialog.setListener(this);
        dialog.show(this.getSupportFragmentManager(), null);
    }

    /**
     * No listener is set on this dialog, so none of this activity's callbacks are wired to it
     * here.
     */
    private final void showRegisterDialog(RegisterAlertDialog dialog) {
        dialog.setCancelable(true);
        dialog.show(this.getSupportFragmentManager(), null);
    }

    private final void showSessionDeactivatedDialog(SessionDeactivatedDialog dialog) {
        dialog.setCancelable(true);
        dialog.setListener(this);
        dialog.show(this.getSupportFragmentManager(), null);
    }

    /**
     * The listener is set after show. Because show only commits a fragment transaction that runs
     * later, the listener is still set before the dialog is created.
     */
    private final void showWaitForNextRoundDialog(WaitForNextRoundDialog dialog) {
        dialog.setCancelable(true);
        dialog.show(this.getSupportFragmentManager(), null);
        dialog.setListener(this);
    }

    private final void showConfirmExitDialog(ConfirmExitDialogFragment dialog) {
        dialog.setCancelable(true);
        dialog.show(this.getSupportFragmentManager(), null);
        dialog.setListener(this);
    }

    /**
     * Every caller here passes null for position, so "position" is always a null extra.
     */
    private final void finishWithResult(DialogResultAction action, Integer position) {
        Intent result = new Intent();
        result.putExtra("action", action.getValue());
        result.putExtra("position", (Serializable)position);
        this.setResult(requestCode, result);
        this.finish();
    }

    static {
        requestCode = 1;
        Companion = new DialogActivity.Companion((DefaultConstructorMarker)null);
    }

    /**
     * Gives access to the shared result code through the Companion instance. The marker
     * constructor ignores its argument.
     */
    public static final class Companion {
        public final int getResultCodeValue() {
            return DialogActivity.getResultCode();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
