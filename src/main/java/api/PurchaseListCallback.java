package api;

import model.Device;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parses the "iaps" array of the response into Device objects for the closure.
 */
public final class PurchaseListCallback implements Callback<String> {

    final Function2<? super Boolean, ? super ArrayList<Device>, Unit> closure;

    PurchaseListCallback(Function2<? super Boolean, ? super ArrayList<Device>, Unit> closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            if (response.isSuccessful()) {
                JSONObject jResponse = new JSONObject(response.body());
                ArrayList<Device> purchases = new ArrayList<>();
                // getJSONArray and getJSONObject throw if "iaps" is absent or an element is not an
                // object. That JSONException reports false with no list below.
                JSONArray sessionsJsonArray = jResponse.getJSONArray("iaps");
                final int length = sessionsJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject currentSessionJson = sessionsJsonArray.getJSONObject(i);
                    Device purchase = new Device(currentSessionJson);
                    purchases.add(purchase);
                }
                // The list keeps server order and may be empty.
                closure.invoke(true, purchases);
            } else {
                closure.invoke(false, null);
            }
        } catch (JSONException e) {
            closure.invoke(false, null);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // On transport failure the list is null, not empty.
        closure.invoke(false, null);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
