/*
 * Checks that ParcelVersionedParcel stores fields under numeric ids. A reader can fetch them by id
 * in any order, and it gets the supplied default for an id that was never written.
 */
package androidx.versionedparcelable;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParcelVersionedParcelTest {

    @Test
    public void fieldsWrittenInOneOrderAreReadBackByIdInAnyOrder() {
        Parcel parcel = Parcel.obtain();
        ParcelVersionedParcel out = new ParcelVersionedParcel(parcel);
        out.writeString("first", 1);
        out.writeString("second", 2);
        out.closeField();

        // Rewinding the shared Parcel to position 0 lets a second wrapper read what the first one
        // wrote.
        parcel.setDataPosition(0);
        ParcelVersionedParcel in = new ParcelVersionedParcel(parcel);
        // Reading id 2 before id 1 shows that lookup is by id, not by position in the stream.
        assertEquals("second", in.readString("none", 2));
        assertEquals("first", in.readString("none", 1));
        // Id 3 was never written, so the default argument comes back instead of an error.
        assertEquals("none", in.readString("none", 3));
        // recycle returns the Parcel to Android's pool once both wrappers are done with it.
        parcel.recycle();
    }
}
