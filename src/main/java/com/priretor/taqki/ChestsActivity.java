/*
 * Shows how many chests the user holds, taken from the "chests" intent extra, and lets them open
 * the chests one at a time through ChestsViewModel. A click on the open-chest layout resets the
 * chest visuals, disables the layout and passes a two-argument callback to openChest. The callback
 * re-enables the layout and, on success, lowers the count, shows the reward and relabels the
 * button. The count is shared by onCreate, the click listener and the callback through the static
 * accessors. Once no chests are left, the same layout closes the screen, and the done button
 * closes it at any time.
 */
package com.priretor.taqki;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import viewmodel.ChestsViewModel;

public final class ChestsActivity extends AppCompatActivity {

  private ChestsViewModel viewModel = new ChestsViewModel();
  /**
   * Current number of unopened chests. It is lowered only in the success branch of the openChest
   * callback, and the click listener reads it to choose between opening a chest and finishing.
   */
  private int chestCount;
  private HashMap viewCache;

  /**
   * These static accessors let the anonymous listener and the local callback class read and change
   * the private fields.
   */
  public static final int getChestCount(ChestsActivity activity) {
    return activity.chestCount;
  }

  public static final void setChestCount(ChestsActivity activity, int chestCount) {
    activity.chestCount = chestCount;
  }

  public static final ChestsViewModel getViewModel(ChestsActivity activity) {
    return activity.viewModel;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_chests);
    // A missing extra fails the not-null check below and throws. Text that is not a number makes
    // parseInt throw NumberFormatException. The label shows the raw string, so "03" is displayed
    // as "03" while the count becomes 3.
    String chestsString = this.getIntent().getStringExtra("chests");
    Intrinsics.checkExpressionValueIsNotNull(chestsString, "chestsString");
    this.chestCount = Integer.parseInt(chestsString);
    TextView textView = (TextView)this.findCachedView(AppResources.ViewIds.chestsTextView);
    Intrinsics.checkExpressionValueIsNotNull(textView, "chestsTextView");
    textView.setText(chestsString);
    Context context = MyApplication.getAppContext();
    Intrinsics.checkExpressionValueIsNotNull(context, "MyApplication.getAppContext()");
    // The bold font is loaded from the application's assets on every onCreate and is then applied
    // to each label in turn.
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/tajawal-bold.ttf");
    TextView label = (TextView)this.findCachedView(AppResources.ViewIds.openChestTextView);
    Intrinsics.checkExpressionValueIsNotNull(label, "openChestTextView");
    label.setTypeface(typeface);
    label = (TextView)this.findCachedView(AppResources.ViewIds.doneTextView);
    Intrinsics.checkExpressionValueIsNotNull(label, "doneTextView");
    label.setTypeface(typeface);
    label = (TextView)this.findCachedView(AppResources.ViewIds.rewardTextView);
    Intrinsics.checkExpressionValueIsNotNull(label, "rewardTextView");
    label.setTypeface(typeface);
    label = (TextView)this.findCachedView(AppResources.ViewIds.chestsTextView);
    Intrinsics.checkExpressionValueIsNotNull(label, "chestsTextView");
    label.setTypeface(typeface);
    label = (TextView)this.findCachedView(AppResources.ViewIds.winTextView);
    Intrinsics.checkExpressionValueIsNotNull(label, "winTextView");
    label.setTypeface(typeface);
    RelativeLayout layout = (RelativeLayout)this.findCachedView(AppResources.ViewIds.openChestLayout);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clickedView) {
        int chestsLeft = ChestsActivity.getChestCount(ChestsActivity.this);
        // With chests left a new open request starts. At zero the layout works as the play button,
        // whose label the callback set, and finishes the activity.
        if (chestsLeft > 0) {
          ImageView chestImage = (ImageView)ChestsActivity.this.findCachedView(AppResources.ViewIds.chestGifImageView);
          chestImage.setImageResource(R.drawable.leaderboard_ic_chest);
          RelativeLayout rewardLayout = (RelativeLayout)ChestsActivity.this.findCachedView(AppResources.ViewIds.rewardLayout);
          Intrinsics.checkExpressionValueIsNotNull(rewardLayout, "rewardLayout");
          rewardLayout.setVisibility(View.INVISIBLE);
          chestImage = (ImageView)ChestsActivity.this.findCachedView(AppResources.ViewIds.lightEffectImageView);
          chestImage.setImageResource(R.drawable.chest_chest_closed_effect);
          RelativeLayout openChestLayout = (RelativeLayout)ChestsActivity.this.findCachedView(AppResources.ViewIds.openChestLayout);
          Intrinsics.checkExpressionValueIsNotNull(openChestLayout, "openChestLayout");
          // Disabling the layout blocks a second open request until the callback runs. The
          // callback re-enables it whether the result is success or failure.
          openChestLayout.setEnabled(false);
          // Adapts the callback to Function2 with arity 2. The generic invoke casts its arguments
          // and calls the typed invoke, so arguments of other types throw ClassCastException.
          final class OpenChestResult extends Lambda implements Function2 {
            @Override
            public Object invoke(Object result, Object reward) {
              this.invoke((Boolean)result, (String)reward);
              return Unit.INSTANCE;
            }

            public final void invoke(Boolean openChestResult, final String rewardResult) {
              RelativeLayout chestLayout = (RelativeLayout)ChestsActivity.this.findCachedView(AppResources.ViewIds.openChestLayout);
              Intrinsics.checkExpressionValueIsNotNull(chestLayout, "openChestLayout");
              chestLayout.setEnabled(true);
              // areEqual treats a null result like false, so null takes the failure branch.
              if (Intrinsics.areEqual(openChestResult, true)) {
                final ChestsActivity activity = ChestsActivity.this;
                int count = ChestsActivity.getChestCount(activity);
                // For example, a count of 2 becomes 1, the label shows "1", and the button offers
                // another chest. A count of 1 becomes 0 and the button switches to the play text.
                ChestsActivity.setChestCount(activity, count - 1);
                count = ChestsActivity.getChestCount(ChestsActivity.this);
                TextView chestsView = (TextView)ChestsActivity.this.findCachedView(AppResources.ViewIds.chestsTextView);
                Intrinsics.checkExpressionValueIsNotNull(chestsView, "chestsTextView");
                chestsView.setText(String.valueOf(count));
                RelativeLayout rewardPanel = (RelativeLayout)ChestsActivity.this.findCachedView(AppResources.ViewIds.rewardLayout);
                Intrinsics.checkExpressionValueIsNotNull(rewardPanel, "rewardLayout");
                rewardPanel.setVisibility(View.VISIBLE);
                TextView rewardView = (TextView)ChestsActivity.this.findCachedView(AppResources.ViewIds.rewardTextView);
                Intrinsics.checkExpressionValueIsNotNull(rewardView, "rewardTextView");
                rewardView.setText(rewardResult);
                ImageView openedImage = (ImageView)ChestsActivity.this.findCachedView(AppResources.ViewIds.chestGifImageView);
                openedImage.setImageResource(R.drawable.chest_ic_chest_opened);
                openedImage = (ImageView)ChestsActivity.this.findCachedView(AppResources.ViewIds.lightEffectImageView);
                openedImage.setImageResource(R.drawable.chest_chest_opened_effect);
                if (ChestsActivity.getChestCount(ChestsActivity.this) > 0) {
                  TextView openAnotherView = (TextView)ChestsActivity.this.findCachedView(AppResources.ViewIds.openChestTextView);
                  Intrinsics.checkExpressionValueIsNotNull(openAnotherView, "openChestTextView");
                  openAnotherView.setText(ChestsActivity.this.getResources().getString(R.string.chest_open_another_chest));
                } else {
                  TextView playView = (TextView)ChestsActivity.this.findCachedView(AppResources.ViewIds.openChestTextView);
                  Intrinsics.checkExpressionValueIsNotNull(playView, "openChestTextView");
                  playView.setText(ChestsActivity.this.getResources().getString(R.string.chest_play));
                }
              } else {
                // On failure the count stays the same and the closed-chest images are restored
                // with the reward hidden, matching the state set before the request.
                ImageView closedImage = (ImageView)ChestsActivity.this.findCachedView(AppResources.ViewIds.chestGifImageView);
                closedImage.setImageResource(R.drawable.leaderboard_ic_chest);
                RelativeLayout rewardPanel = (RelativeLayout)ChestsActivity.this.findCachedView(AppResources.ViewIds.rewardLayout);
                Intrinsics.checkExpressionValueIsNotNull(rewardPanel, "rewardLayout");
                rewardPanel.setVisibility(View.INVISIBLE);
                closedImage = (ImageView)ChestsActivity.this.findCachedView(AppResources.ViewIds.lightEffectImageView);
                closedImage.setImageResource(R.drawable.chest_chest_closed_effect);
              }

            }

            OpenChestResult() {
              super(2);
            }
          }
          ChestsActivity.getViewModel(ChestsActivity.this).openChest(new OpenChestResult());
        } else {
          ChestsActivity.this.finish();
        }
      }
    });
    // The done button finishes the activity however many chests remain.
    layout = (RelativeLayout)this.findCachedView(AppResources.ViewIds.doneButton);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clickedView) {
        ChestsActivity.this.finish();
      }
    });
  }

  // Looks up a view by id, caching the result.
  public View findCachedView(int id) {
    // The map is created on first use and keys are boxed view ids.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    // A null lookup result is stored but cannot be told apart from a missing entry, so ids with no
    // view are searched again on every call.
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }
}
