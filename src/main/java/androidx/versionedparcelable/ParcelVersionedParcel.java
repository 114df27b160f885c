/*
 * Stores a VersionedParcel in an Android Parcel as a run of fields. Each field is a length int,
 * then an id int, then the field's data. On writing, setOutputField first closes the previous
 * field by back-patching its length, so the caller must call closeField after the last field. On
 * reading, readField scans headers forward from blockEnd and records where each id's data starts,
 * then seeks there. Sub-parcels share the same Parcel and begin at its current position.
 */
package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

class ParcelVersionedParcel extends VersionedParcel{
	
	/**
	 * Reader cursor: the offset of the next field header not yet scanned. It starts at
	 * startPosition and only moves forward.
	 */
	private int blockEnd = 0;
	private final int endPosition;
	private final Parcel parcel;
	private final String prefix;
	/**
	 * Used by both directions. The writer maps an id to the offset of its length slot, the reader
	 * maps an id to the offset of its data. A repeated id keeps the last offset.
	 */
	private final SparseIntArray positions = new SparseIntArray();
	private final int startPosition;
	/**
	 * -1 means no field is open yet, so closeField does nothing.
	 */
	private int markerKey = -1;
	
	ParcelVersionedParcel(Parcel p, int start, int end, String prefix){
		parcel = p;
		startPosition = start;
		endPosition = end;
		blockEnd = startPosition;
		this.prefix = prefix;
	}

	ParcelVersionedParcel(Parcel p){
		// Covers the Parcel from its current position up to its data size, with no indentation
		// prefix.
		this(p, p.dataPosition(), p.dataSize(), "");
	}
	
	@Override
	public void closeField() {
		// Nothing to close before the first setOutputField.
		if(markerKey >= 0){
			final int position = positions.get(markerKey);
			final int current = parcel.dataPosition();
			// Seeks back to the field's length slot, writes the distance from that slot to the
			// present end, then returns to the end. For example, a slot at 100 with one int of
			// data ends at 112, so 12 is stored, which counts the 8 header bytes.
			parcel.setDataPosition(position);
			parcel.writeInt(current - position);
			parcel.setDataPosition(current);
		}
	}
	
	@Override
	protected VersionedParcel createSubParcel() {
		final String newPrefix = prefix + "  ";
		final int nextStartPosition = parcel.dataPosition();
		// While nothing has been scanned, the child is bounded by this parcel's end. Otherwise it
		// is bounded by the end of the last scanned field, which is the field readField has just
		// found.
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

	/**
	 * Opens a field: an int slot that closeField fills with the field's length, then the field id.
	 */
	@Override
	protected void setOutputField(int fieldId) {
		closeField();
		markerKey = fieldId;
		positions.put(fieldId, parcel.dataPosition());
		writeInt(0);
		writeInt(fieldId);
	}

	/**
	 * Walks the fields from blockEnd, noting where each one's data starts, until fieldId is found.
	 * blockEnd is then the end of that field, which a sub-parcel takes as its end.
	 */
	@Override
	protected boolean readField(int fieldId) {
		// Stops as soon as the id is known or the scan reaches endPosition. An id recorded on an
		// earlier pass is not scanned for again.
		while (positions.get(fieldId, -1) < 0 && blockEnd < endPosition) {
			parcel.setDataPosition(blockEnd);
			final int size = parcel.readInt();
			// The id is read right after the length, so dataPosition now points at the field's
			// data. For example, a header at 100 with length 12 records 108 and moves blockEnd to
			// 112.
			positions.put(parcel.readInt(), parcel.dataPosition());
			blockEnd += size;
		}
		final int position = positions.get(fieldId, -1);
		if (position < 0) {
			return false;
		}
		parcel.setDataPosition(position);
		return true;
	}

	@Override
	protected void writeByteArray(byte[] b) { parcel.writeByteArray(b); }

	@Override
	protected void writeByteArray(byte[] b, int offset, int len) { parcel.writeByteArray(b, offset, len); }

	@Override
	protected void writeInt(int val) { parcel.writeInt(val); }

	@Override
	protected void writeLong(long val) { parcel.writeLong(val); }

	@Override
	protected void writeFloat(float val) { parcel.writeFloat(val); }

	@Override
	protected void writeDouble(double val) { parcel.writeDouble(val); }

	@Override
	protected void writeStrongBinder(IBinder val) { parcel.writeStrongBinder(val); }

	@Override
	protected void writeParcelable(Parcelable p) { parcel.writeParcelable(p, 0); }

	/**
	 * Booleans are stored as ints, 1 or 0.
	 */
	@Override
	protected void writeBoolean(boolean val) { parcel.writeInt(val ? 1 : 0); }

	@Override
	protected void writeStrongInterface(IInterface val) { parcel.writeStrongInterface(val); }

	@Override
	protected void writeBundle(Bundle val) { parcel.writeBundle(val); }

	@Override
	protected int readInt() { return parcel.readInt(); }

	@Override
	protected long readLong() { return parcel.readLong(); }

	@Override
	protected float readFloat() { return parcel.readFloat(); }

	@Override
	protected double readDouble() { return parcel.readDouble(); }

	@Override
	protected IBinder readStrongBinder() { return parcel.readStrongBinder(); }

	/**
	 * Reads the length-prefixed form that writeByteArray produces.
	 */
	@Override
	protected byte[] readByteArray() { return parcel.createByteArray(); }

	/**
	 * Unparcels with the class loader that loaded this class.
	 */
	@Override
	protected <T extends Parcelable> T readParcelable() { return parcel.readParcelable(getClass().getClassLoader()); }

	@Override
	protected Bundle readBundle() { return parcel.readBundle(getClass().getClassLoader()); }

	/**
	 * Any non-zero int reads as true.
	 */
	@Override
	protected boolean readBoolean() { return parcel.readInt() != 0; }

}
