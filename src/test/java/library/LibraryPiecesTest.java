/*
 * Robolectric checks of two library pieces as the app uses them. One is a DiscreteScrollView with
 * a ScaleTransformer, laid out by hand at a fixed size. The other is AppCompatResources looking up
 * a colour and a drawable by resource id.
 */
package library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.resources.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.priretor.taqki.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scaleTransformerScalesItemsAroundTheirCentreAsTheyScroll() {
        DiscreteScrollView list = new DiscreteScrollView(context, null);
        // The assertions below show scale falling linearly from 1 at the centre to the minimum of
        // 0.8 one item width (100 px) away.
        list.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // A 300 px wide list with 100 px items puts the centred item at left 100, with its pivot
        // at its own centre, 50, 50.
        list.layout(0, 0, 300, 100);

        View centred = list.getChildAt(1);
        assertEquals(100, centred.getLeft());
        assertEquals(1f, centred.getScaleX(), 0.001f);
        assertEquals(50f, centred.getPivotX(), 0.001f);
        assertEquals(50f, centred.getPivotY(), 0.001f);
        assertEquals(0.8f, list.getChildAt(0).getScaleY(), 0.001f);

        // Scrolling half an item leaves two children each 50 px from the centre, halfway to the
        // minimum: 1 - 0.2 × 50/100 = 0.9.
        list.scrollBy(50, 0);
        assertEquals(0.9f, list.getChildAt(1).getScaleX(), 0.001f);
        assertEquals(0.9f, list.getChildAt(2).getScaleX(), 0.001f);
    }

    @Test
    public void appCompatResourcesResolvesColoursAndDrawablesById() {
        // The default colour of a plain colour resource is that colour, so it must equal
        // Context.getColor.
        assertEquals(context.getColor(R.color.white), AppCompatResources.getColorStateList(context, R.color.white).getDefaultColor());
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.profile_placeholder);
        assertNotNull(drawable);
    }
}
