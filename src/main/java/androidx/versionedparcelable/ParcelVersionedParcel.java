package androidx.versionedparcelable;

import android.os.Parcel;
import android.util.SparseIntArray;

/**
 * The Parcel is shared with any sub-parcels, which read and write at its current data position.
 */
class ParcelVersionedParcel extends VersionedParcel{
	
	private int blockEnd = 0;
	private final int endPosition;
	private final Parcel parcel;
	private final String prefix;
	private final SparseIntArray positions = new SparseIntArray();
	private final int startPosition;
	/**
	 * -1 means no field is open, and closeField then does nothing.
	 */
	private int markerKey = -1;
	
	ParcelVersionedParcel(Parcel p, int beginning, int block, String prefix){
		parcel = p;
		startPosition = beginning;
		endPosition = block;
		blockEnd = startPosition;
		this.prefix = prefix;
	}

	/**
	 * Covers the parcel from its current position to its data size, with no indentation prefix.
	 */
	ParcelVersionedParcel(Parcel p){
		this(p, p.dataPosition(), p.dataSize(), "");
	}
	
	@Override
	public void closeField() {
		// Writes the field length back into the int slot saved for the marker, then returns to the
		// end. For example, slot at 100 and position 140 store 40.
		if(markerKey >= 0){
			final int position = positions.get(markerKey);
			final int current = parcel.dataPosition();
			parcel.setDataPosition(position);
			parcel.writeInt(current - position);
			parcel.setDataPosition(current);
		}
	}
	
	@Override
	protected VersionedParcel createSubParcel() {
		final String newPrefix = prefix + "  ";
		final int nextStartPosition = parcel.dataPosition();
		// blockEnd still equal to startPosition means no block has been entered, so the child
		// inherits this parcel's end.
		final int nextEndPosition = blockEnd == startPosition ? endPosition : blockEnd;
		return new ParcelVersionedParcel(parcel, nextStartPosition, nextEndPosition, newPrefix);
	}

	@Override
	public String readString() {
		return parcel.readString();
	}

	@Override
	public void writeString(String value) {
		parcel.writeString(value);
	}

}
