/*
 * Holds one tracked object's latest reported state: identity, position, speed, ignition and online
 * flags, four digital inputs and outputs, four analog channels with ranges and units, and driver
 * data. It moves between Android components through Parcel. The record is flattened by
 * writeToParcel and rebuilt by the Parcel constructor, which CREATOR calls, so those two methods
 * must keep the same field order and the same types. The nested classes are plain holders that
 * pair lists of these records, routes or route points with integer status fields. Each holder
 * class also offers a copy constructor that copies field by field.
 */
package com.GarmeTra.hunter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Every field is public and mutable, so any caller can change a record after it is built. Nothing
 * here locks access or checks that values stay in range.
 */
public class ObjectInfo implements android.os.Parcelable {
	/**
	 * Travels as the first int in the parcel. Its meaning is not set by this class.
	 */
	public int state;
	/**
	 * Sent as one byte, 1 or 0. The reader turns any nonzero byte back into true.
	 */
	public boolean selected;

	/**
	 * A long, so it is written with writeLong and read with readLong. Changing its type on one
	 * side only would shift every field after it.
	 */
	public long id;
	public String code;
	public String name;
	public String regNum;
	public String address;
	public boolean ign;
	public boolean isOnline;
	public String lastDriver;
	public String lastInventar;
	public float lastSpeed;
	public float lastLong; // mm.mmmmmm
	public float lastLat; // rr.rrrrrr
	public float lastAcc;
	public float lastDec;
	/**
	 * The four inputs and four outputs are parcelled as full ints, not bytes. Values other than 0
	 * or 1 therefore survive a round trip unchanged.
	 */
	public int in1; //1-on, 0-off, по этому признаку будет подсвечиваться маркер на карте - если есть сигнал с датчика - значит активен, не зажигание !!!
	public int in2;
	public int in3;
	public int in4;
	public int out1; //1-on, 0-off
	public int out2;
	public int out3;
	public int out4;
	public int showObjColorOnMap; //show color for object on map
	public String metrics;
	public String TS; //in other terms - last time sync;
	public int lastAlt;
	public int heading;
	public float extSupply; //внешнее питание
	public float battery; //внутреннее питание
	/**
	 * Raw analog readings as floats. Their ranges and units sit in the anaMinVal, anaMaxVal and
	 * anaMEA fields with the same number suffix.
	 */
	public float lastAnalog1;
	public float lastAnalog2;
	public float lastAnalog3;
	public float lastAnalog4;
	public String anaSignalInfo1;
	public String anaSignalInfo2;
	public String anaSignalInfo3;
	public String anaSignalInfo4;
	public int anaMinVal1; //Минимальное(0%) значение диапазона, соответствует 0%
	public int anaMinVal2;
	public int anaMinVal3;
	public int anaMinVal4;
	public int anaMaxVal1; //Максимальное(100%) значение диапазона, соответствует 100%
	public int anaMaxVal2;
	public int anaMaxVal3;
	public int anaMaxVal4;
	public String anaMEA1; //единица измерения аналогового сигнала 1
	public String anaMEA2; //единица измерения аналогового сигнала 2
	public String anaMEA3; //единица измерения аналогового сигнала 3
	public String anaMEA4; //единица измерения аналогового сигнала 4

	public int lastDriverID; //табельный номер водителя
	public boolean useAna1; //определяет показывать ли данный аналог на общей панельке
	public boolean useAna2;
	public boolean useAna3;
	public boolean useAna4;

	public String inaSignalInfo1; //сигнальная информация 1, который находится в in1
	public String inaSignalInfo2;
	public String inaSignalInfo3;
	public String inaSignalInfo4;

	public String inrSignalInfo1; //сигнальная информация 1, который находится в in1
	public String inrSignalInfo2;
	public String inrSignalInfo3;
	public String inrSignalInfo4;

	public int anaType1; //Тип аналогового входа (0 - АЦП, 1 - температура, 2 - датчик уровня топлива)
	public int anaType2;
	public int anaType3;
	public int anaType4;

	public String lastDriverCard; //карта доступа последнего водителя

	public boolean ina1inUse; //In1 in use
	public boolean ina2inUse; //In2 in use
	public boolean ina3inUse; //In3 in use
	public boolean ina4inUse; //In4 in use

	public boolean outa1inUse; //Out1 in use
	public boolean outa2inUse; //Out2 in use
	public boolean outa3inUse; //Out3 in use
	public boolean outa4inUse; //Out4 in use

	public String outaSignalInfo1; //сигнальная информация 1, который находится в out1
	public String outaSignalInfo2;
	public String outaSignalInfo3;
	public String outaSignalInfo4;

	public String outrSignalInfo1; //сигнальная информация 1, который находится в out1
	public String outrSignalInfo2;
	public String outrSignalInfo3;
	public String outrSignalInfo4;

	/**
	 * Parcelled as an int right after the last output signal string, and copied as is by the copy
	 * constructor.
	 */
	public int lastStatus;
	/**
	 * Sent as a byte between lastStatus and lastOdometer.
	 */
	public boolean mhFlg;
	public float lastOdometer;
	/**
	 * The no-arg constructor sets this flag to true. Every other boolean in this class starts as
	 * false.
	 */
	public boolean lastValidPos;

	/**
	 * All fields are primitives or strings, and no file descriptor is written. No special-content
	 * bit applies, so the result is always 0.
	 */
	@Override
	public int describeContents() {
		/*
		 * Describe the kinds of special objects contained in this Parcelable
		 * instance's marshaled representation. For example, if the object will
		 * include a file descriptor in the output of writeToParcel(Parcel,
		 * int), the return value of this method must include the
		 * CONTENT_FILE_DESCRIPTOR bit.
		 * 
		 * @return a bitmask indicating the set of special object types marshaled
		 * by this Parcelable object instance.
		 * 
		 * @see #CONTENT_FILE_DESCRIPTOR
		 */
		return 0;
	}

	/**
	 * The write order below is the layout that ObjectInfo(Parcel) reads back step by step. A new
	 * field must be added at the same position in both methods. If a field is missing or
	 * misplaced, every later read lands on the wrong bytes. Booleans go out as single bytes and
	 * numbers keep their own widths.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		/*
		 * Flatten this object in to a Parcel.
		 * 
		 * @param dest The Parcel in which the object should be written.
		 * 
		 * @param flags Additional flags about how the object should be written.
		 * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
		 */
		dest.writeInt(state);
		// Parcel has no direct boolean writer here, so each boolean is mapped to a byte. For
		// example, true becomes 1, which reads back as true because 1 != 0.
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeLong(id);
		// Parcel.writeString accepts null, and readString then returns null. A null string
		// therefore survives the round trip as null, not as "".
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(regNum);
		dest.writeString(address);
		dest.writeByte((byte) (ign ? 1 : 0));
		dest.writeByte((byte) (isOnline ? 1 : 0));
		dest.writeString(lastDriver);
		dest.writeString(lastInventar);
		// The five motion values travel as 32-bit floats in this fixed order: speed, longitude,
		// latitude, acceleration, deceleration.
		dest.writeFloat(lastSpeed);
		dest.writeFloat(lastLong);
		dest.writeFloat(lastLat);
		dest.writeFloat(lastAcc);
		dest.writeFloat(lastDec);
		dest.writeInt(in1);
		dest.writeInt(in2);
		dest.writeInt(in3);
		dest.writeInt(in4);
		dest.writeInt(out1);
		dest.writeInt(out2);
		dest.writeInt(out3);
		dest.writeInt(out4);
		dest.writeInt(showObjColorOnMap);
		// Both strings are carried as written. No format for them is checked or enforced here.
		dest.writeString(metrics);
		dest.writeString(TS);
		dest.writeInt(lastAlt);
		dest.writeInt(heading);
		dest.writeFloat(extSupply);
		dest.writeFloat(battery);
		dest.writeFloat(lastAnalog1);
		dest.writeFloat(lastAnalog2);
		dest.writeFloat(lastAnalog3);
		dest.writeFloat(lastAnalog4);
		dest.writeString(anaSignalInfo1);
		dest.writeString(anaSignalInfo2);
		dest.writeString(anaSignalInfo3);
		dest.writeString(anaSignalInfo4);
		dest.writeInt(anaMinVal1);
		dest.writeInt(anaMinVal2);
		dest.writeInt(anaMinVal3);
		dest.writeInt(anaMinVal4);
		dest.writeInt(anaMaxVal1);
		dest.writeInt(anaMaxVal2);
		dest.writeInt(anaMaxVal3);
		dest.writeInt(anaMaxVal4);
		dest.writeString(anaMEA1);
		dest.writeString(anaMEA2);
		dest.writeString(anaMEA3);
		dest.writeString(anaMEA4);
		// A single int between the analog units and the four useAna bytes. Moving it would
		// misalign the byte flags that follow.
		dest.writeInt(lastDriverID);
		dest.writeByte((byte) (useAna1 ? 1 : 0));
		dest.writeByte((byte) (useAna2 ? 1 : 0));
		dest.writeByte((byte) (useAna3 ? 1 : 0));
		dest.writeByte((byte) (useAna4 ? 1 : 0));
		dest.writeString(inaSignalInfo1);
		dest.writeString(inaSignalInfo2);
		dest.writeString(inaSignalInfo3);
		dest.writeString(inaSignalInfo4);
		dest.writeString(inrSignalInfo1);
		dest.writeString(inrSignalInfo2);
		dest.writeString(inrSignalInfo3);
		dest.writeString(inrSignalInfo4);
		dest.writeInt(anaType1);
		dest.writeInt(anaType2);
		dest.writeInt(anaType3);
		dest.writeInt(anaType4);
		dest.writeString(lastDriverCard);
		// The eight usage flags are written as a block: inputs 1 to 4 first, then outputs 1 to 4.
		// The reader uses the same order.
		dest.writeByte((byte) (ina1inUse ? 1 : 0));
		dest.writeByte((byte) (ina2inUse ? 1 : 0));
		dest.writeByte((byte) (ina3inUse ? 1 : 0));
		dest.writeByte((byte) (ina4inUse ? 1 : 0));
		dest.writeByte((byte) (outa1inUse ? 1 : 0));
		dest.writeByte((byte) (outa2inUse ? 1 : 0));
		dest.writeByte((byte) (outa3inUse ? 1 : 0));
		dest.writeByte((byte) (outa4inUse ? 1 : 0));
		dest.writeString(outaSignalInfo1);
		dest.writeString(outaSignalInfo2);
		dest.writeString(outaSignalInfo3);
		dest.writeString(outaSignalInfo4);
		dest.writeString(outrSignalInfo1);
		dest.writeString(outrSignalInfo2);
		dest.writeString(outrSignalInfo3);
		dest.writeString(outrSignalInfo4);
		dest.writeInt(lastStatus);
		dest.writeByte((byte) (mhFlg ? 1 : 0));
		dest.writeFloat(lastOdometer);
		// This is the last value in the layout. New fields appended after it must also be read
		// after lastValidPos in the Parcel constructor.
		dest.writeByte((byte) (lastValidPos ? 1 : 0));
	}

	/**
	 * Android finds this public static final field by its name, CREATOR, to rebuild ObjectInfo
	 * instances. That includes arrays and lists of them unpacked from a Parcel or Bundle.
	 */
	public static final Creator<ObjectInfo> CREATOR = new Creator<ObjectInfo>() {
		@Override
		public ObjectInfo createFromParcel(Parcel source) {
			// Hands the whole parcel to the protected constructor, which consumes exactly the
			// values writeToParcel produced.
			return new ObjectInfo(source);
		}

		@Override
		public ObjectInfo[] newArray(int size) {
			// Returns an array of nulls of the requested size. The framework fills it in as it
			// reads elements.
			return new ObjectInfo[size];
		}
	};

	/** Constructor for class ObjectInfo()
	 * Constructor calling without params
	 */
	public ObjectInfo() {
		// Sets every field explicitly. Strings become "" rather than null, and numbers and flags
		// become zero or false, with lastValidPos as the only exception.
		this.state = 0;
		this.selected = false;

		this.id = 0;
		this.code = "";
		this.name = "";
		this.regNum = "";
		this.address = "";
		this.ign = false;
		this.isOnline = false;
		this.lastDriver = "";
		this.lastInventar = "";
		this.lastSpeed = 0;
		this.lastLong = 0;
		this.lastLat = 0;
		this.lastAcc = 0;
		this.lastDec = 0;
		this.in1 = 0;
		this.in2 = 0;
		this.in3 = 0;
		this.in4 = 0;
		this.out1 = 0;
		this.out2 = 0;
		this.out3 = 0;
		this.out4 = 0;
		this.showObjColorOnMap = 0;
		this.metrics = "";
		this.TS = "";
		this.lastAlt = 0;
		this.heading = 0;
		this.extSupply = 0;
		this.battery = 0;
		this.lastAnalog1 = 0;
		this.lastAnalog2 = 0;
		this.lastAnalog3 = 0;
		this.lastAnalog4 = 0;
		this.anaSignalInfo1 = "";
		this.anaSignalInfo2 = "";
		this.anaSignalInfo3 = "";
		this.anaSignalInfo4 = "";
		this.anaMinVal1 = 0;
		this.anaMinVal2 = 0;
		this.anaMinVal3 = 0;
		this.anaMinVal4 = 0;
		this.anaMaxVal1 = 0;
		this.anaMaxVal2 = 0;
		this.anaMaxVal3 = 0;
		this.anaMaxVal4 = 0;
		this.anaMEA1 = "";
		this.anaMEA2 = "";
		this.anaMEA3 = "";
		this.anaMEA4 = "";
		this.lastDriverID = 0;
		this.useAna1 = false;
		this.useAna2 = false;
		this.useAna3 = false;
		this.useAna4 = false;
		this.inaSignalInfo1 = "";
		this.inaSignalInfo2 = "";
		this.inaSignalInfo3 = "";
		this.inaSignalInfo4 = "";
		this.inrSignalInfo1 = "";
		this.inrSignalInfo2 = "";
		this.inrSignalInfo3 = "";
		this.inrSignalInfo4 = "";
		this.anaType1 = 0;
		this.anaType2 = 0;
		this.anaType3 = 0;
		this.anaType4 = 0;
		this.lastDriverCard = "";
		this.ina1inUse = false;
		this.ina2inUse = false;
		this.ina3inUse = false;
		this.ina4inUse = false;
		this.outa1inUse = false;
		this.outa2inUse = false;
		this.outa3inUse = false;
		this.outa4inUse = false;
		this.outaSignalInfo1 = "";
		this.outaSignalInfo2 = "";
		this.outaSignalInfo3 = "";
		this.outaSignalInfo4 = "";
		this.outrSignalInfo1 = "";
		this.outrSignalInfo2 = "";
		this.outrSignalInfo3 = "";
		this.outrSignalInfo4 = "";
		this.lastStatus = 0;
		this.mhFlg = false;
		this.lastOdometer = 0;
		// The only flag that starts true. A fresh record therefore reports a valid position until
		// a caller sets it otherwise.
		this.lastValidPos = true;
	}

	/** Constructor for class ObjectInfo()
	 * Constructor calling with params
	 */
	public ObjectInfo(ObjectInfo objItemsObj) {
		// Copies field by field from objItemsObj, which must not be null or the first read throws
		// NullPointerException. String fields end up sharing the same references. Because Java
		// strings are immutable, changing a field on one copy never affects the other.
		this.state = objItemsObj.state;
		this.selected = objItemsObj.selected;
		this.id = objItemsObj.id;
		this.code = objItemsObj.code;
		this.name = objItemsObj.name;
		this.regNum = objItemsObj.regNum;
		this.address = objItemsObj.address;
		this.ign = objItemsObj.ign;
		this.isOnline = objItemsObj.isOnline;
		this.lastDriver = objItemsObj.lastDriver;
		this.lastInventar = objItemsObj.lastInventar;
		this.lastSpeed = objItemsObj.lastSpeed;
		this.lastLong = objItemsObj.lastLong;
		this.lastLat = objItemsObj.lastLat;
		this.lastAcc = objItemsObj.lastAcc;
		this.lastDec = objItemsObj.lastDec;
		this.in1 = objItemsObj.in1;
		this.in2 = objItemsObj.in2;
		this.in3 = objItemsObj.in3;
		this.in4 = objItemsObj.in4;
		this.out1 = objItemsObj.out1;
		this.out2 = objItemsObj.out2;
		this.out3 = objItemsObj.out3;
		this.out4 = objItemsObj.out4;
		this.showObjColorOnMap = objItemsObj.showObjColorOnMap;
		this.metrics = objItemsObj.metrics;
		this.TS = objItemsObj.TS;
		this.lastAlt = objItemsObj.lastAlt;
		this.heading = objItemsObj.heading;
		this.extSupply = objItemsObj.extSupply;
		this.battery = objItemsObj.battery;
		this.lastAnalog1 = objItemsObj.lastAnalog1;
		this.lastAnalog2 = objItemsObj.lastAnalog2;
		this.lastAnalog3 = objItemsObj.lastAnalog3;
		this.lastAnalog4 = objItemsObj.lastAnalog4;
		this.anaSignalInfo1 = objItemsObj.anaSignalInfo1;
		this.anaSignalInfo2 = objItemsObj.anaSignalInfo2;
		this.anaSignalInfo3 = objItemsObj.anaSignalInfo3;
		this.anaSignalInfo4 = objItemsObj.anaSignalInfo4;
		this.anaMinVal1 = objItemsObj.anaMinVal1;
		this.anaMinVal2 = objItemsObj.anaMinVal2;
		this.anaMinVal3 = objItemsObj.anaMinVal3;
		this.anaMinVal4 = objItemsObj.anaMinVal4;
		this.anaMaxVal1 = objItemsObj.anaMaxVal1;
		this.anaMaxVal2 = objItemsObj.anaMaxVal2;
		this.anaMaxVal3 = objItemsObj.anaMaxVal3;
		this.anaMaxVal4 = objItemsObj.anaMaxVal4;
		this.anaMEA1 = objItemsObj.anaMEA1;
		this.anaMEA2 = objItemsObj.anaMEA2;
		this.anaMEA3 = objItemsObj.anaMEA3;
		this.anaMEA4 = objItemsObj.anaMEA4;
		this.lastDriverID = objItemsObj.lastDriverID;
		this.useAna1 = objItemsObj.useAna1;
		this.useAna2 = objItemsObj.useAna2;
		this.useAna3 = objItemsObj.useAna3;
		this.useAna4 = objItemsObj.useAna4;
		this.inaSignalInfo1 = objItemsObj.inaSignalInfo1;
		this.inaSignalInfo2 = objItemsObj.inaSignalInfo2;
		this.inaSignalInfo3 = objItemsObj.inaSignalInfo3;
		this.inaSignalInfo4 = objItemsObj.inaSignalInfo4;
		this.inrSignalInfo1 = objItemsObj.inrSignalInfo1;
		this.inrSignalInfo2 = objItemsObj.inrSignalInfo2;
		this.inrSignalInfo3 = objItemsObj.inrSignalInfo3;
		this.inrSignalInfo4 = objItemsObj.inrSignalInfo4;
		this.anaType1 = objItemsObj.anaType1;
		this.anaType2 = objItemsObj.anaType2;
		this.anaType3 = objItemsObj.anaType3;
		this.anaType4 = objItemsObj.anaType4;
		this.lastDriverCard = objItemsObj.lastDriverCard;
		this.ina1inUse = objItemsObj.ina1inUse;
		this.ina2inUse = objItemsObj.ina2inUse;
		this.ina3inUse = objItemsObj.ina3inUse;
		this.ina4inUse = objItemsObj.ina4inUse;
		this.outa1inUse = objItemsObj.outa1inUse;
		this.outa2inUse = objItemsObj.outa2inUse;
		this.outa3inUse = objItemsObj.outa3inUse;
		this.outa4inUse = objItemsObj.outa4inUse;
		this.outaSignalInfo1 = objItemsObj.outaSignalInfo1;
		this.outaSignalInfo2 = objItemsObj.outaSignalInfo2;
		this.outaSignalInfo3 = objItemsObj.outaSignalInfo3;
		this.outaSignalInfo4 = objItemsObj.outaSignalInfo4;
		this.outrSignalInfo1 = objItemsObj.outrSignalInfo1;
		this.outrSignalInfo2 = objItemsObj.outrSignalInfo2;
		this.outrSignalInfo3 = objItemsObj.outrSignalInfo3;
		this.outrSignalInfo4 = objItemsObj.outrSignalInfo4;
		this.lastStatus = objItemsObj.lastStatus;
		this.mhFlg = objItemsObj.mhFlg;
		this.lastOdometer = objItemsObj.lastOdometer;
		this.lastValidPos = objItemsObj.lastValidPos;
	}

	/** Reads the fields in the same order as writeToParcel() writes them */
	protected ObjectInfo(Parcel in) {
		// Reads the values in exactly the order writeToParcel wrote them. Each boolean is rebuilt
		// from its byte with != 0. Any field read in the wrong place would take bytes meant for
		// its neighbour. A string read at an int's position, for example, would corrupt the rest
		// of the record.
		state = in.readInt();
		selected = in.readByte() != 0;
		// Uses readLong to match writeLong, so eight bytes are taken here before code is read.
		id = in.readLong();
		code = in.readString();
		name = in.readString();
		regNum = in.readString();
		address = in.readString();
		ign = in.readByte() != 0;
		isOnline = in.readByte() != 0;
		lastDriver = in.readString();
		lastInventar = in.readString();
		lastSpeed = in.readFloat();
		lastLong = in.readFloat();
		lastLat = in.readFloat();
		lastAcc = in.readFloat();
		lastDec = in.readFloat();
		in1 = in.readInt();
		in2 = in.readInt();
		in3 = in.readInt();
		in4 = in.readInt();
		out1 = in.readInt();
		out2 = in.readInt();
		out3 = in.readInt();
		out4 = in.readInt();
		showObjColorOnMap = in.readInt();
		metrics = in.readString();
		TS = in.readString();
		lastAlt = in.readInt();
		heading = in.readInt();
		extSupply = in.readFloat();
		battery = in.readFloat();
		lastAnalog1 = in.readFloat();
		lastAnalog2 = in.readFloat();
		lastAnalog3 = in.readFloat();
		lastAnalog4 = in.readFloat();
		anaSignalInfo1 = in.readString();
		anaSignalInfo2 = in.readString();
		anaSignalInfo3 = in.readString();
		anaSignalInfo4 = in.readString();
		anaMinVal1 = in.readInt();
		anaMinVal2 = in.readInt();
		anaMinVal3 = in.readInt();
		anaMinVal4 = in.readInt();
		anaMaxVal1 = in.readInt();
		anaMaxVal2 = in.readInt();
		anaMaxVal3 = in.readInt();
		anaMaxVal4 = in.readInt();
		anaMEA1 = in.readString();
		anaMEA2 = in.readString();
		anaMEA3 = in.readString();
		anaMEA4 = in.readString();
		lastDriverID = in.readInt();
		useAna1 = in.readByte() != 0;
		useAna2 = in.readByte() != 0;
		useAna3 = in.readByte() != 0;
		useAna4 = in.readByte() != 0;
		inaSignalInfo1 = in.readString();
		inaSignalInfo2 = in.readString();
		inaSignalInfo3 = in.readString();
		inaSignalInfo4 = in.readString();
		inrSignalInfo1 = in.readString();
		inrSignalInfo2 = in.readString();
		inrSignalInfo3 = in.readString();
		inrSignalInfo4 = in.readString();
		anaType1 = in.readInt();
		anaType2 = in.readInt();
		anaType3 = in.readInt();
		anaType4 = in.readInt();
		lastDriverCard = in.readString();
		ina1inUse = in.readByte() != 0;
		ina2inUse = in.readByte() != 0;
		ina3inUse = in.readByte() != 0;
		ina4inUse = in.readByte() != 0;
		outa1inUse = in.readByte() != 0;
		outa2inUse = in.readByte() != 0;
		outa3inUse = in.readByte() != 0;
		outa4inUse = in.readByte() != 0;
		outaSignalInfo1 = in.readString();
		outaSignalInfo2 = in.readString();
		outaSignalInfo3 = in.readString();
		outaSignalInfo4 = in.readString();
		outrSignalInfo1 = in.readString();
		outrSignalInfo2 = in.readString();
		outrSignalInfo3 = in.readString();
		outrSignalInfo4 = in.readString();
		lastStatus = in.readInt();
		mhFlg = in.readByte() != 0;
		lastOdometer = in.readFloat();
		// The final read. It consumes the byte written for lastValidPos, which leaves the parcel
		// positioned just past this record.
		lastValidPos = in.readByte() != 0;
	}

	/** DataAndStatus() */
	public static class DataAndStatus {
		/**
		 * The list is created empty with the holder, so a new holder never has a null list.
		 */
		public ArrayList<ObjectInfo> dataList = new ArrayList<ObjectInfo>();
		public int mainStatus = 0;
		public int payStatus = 0;
		public int payDays = 0;
		/**
		 * Starts at -1, while the other numeric status fields start at 0.
		 */
		public int userID = -1;
		public String userName = "";

		/**
		 * Package-private, so instances are created only within com.GarmeTra.hunter.
		 */
		DataAndStatus() {}
	}

	/** RoutePointsAndStatus() */
	public static class RoutePointsAndStatus {
		public ArrayList<RoutePointsInfo> routePointsList = new ArrayList<RoutePointsInfo>();
		public int mainStatus = 0;

		RoutePointsAndStatus() {}
	}

	/** RoutesAndStatus() */
	public static class RoutesAndStatus {
		public ArrayList<RouteInfo> routesList = new ArrayList<RouteInfo>();
		/**
		 * Built with the no-arg RouteTotalInfo constructor, so every summary string starts as "".
		 */
		public RouteTotalInfo totalData = new RouteTotalInfo();
		public int mainStatus = 0;

		RoutesAndStatus() {}
	}

	/** AllRoutePointsAndStatus() */
	public static class AllRoutePointsAndStatus {
		public ArrayList<AllRoutePointsInfo> allRoutePointsList = new ArrayList<AllRoutePointsInfo>();
		public int mainStatus = 0;

		AllRoutePointsAndStatus() {}
	}

	/** RouteInfo */
	public static class RouteInfo implements android.os.Parcelable {
		public int id;
		public int num;
		public String sTS;
		public String eTS;
		public String sPlace;
		public String ePlace;
		public String Driver;
		public String Inventar;
		public int RouteType;
		public int EngineType;
		public String Duration;
		public String Distance;
		public String AvgSpeed;
		public String MaxSpeed;
		public String MaxAccDec;
		public String PercentIdle;
		public String IdleTime;
		public String ConsumeByM;
		public String ConsumeByM_AVR;
		public String Expense_1;
		public String Expense_2;
		public String Expense;
		/**
		 * A boxed Boolean, while MHFlg below is a primitive boolean. Both are sent as ints, not
		 * bytes.
		 */
		public Boolean IsTotal;
		public String sID;
		public String eID;
		public String AdditionalTotalStatus1;
		public String AdditionalTotalStatus2;
		public String AdditionalTotalStatus3;
		public String AdditionalTotalDuration1;
		public String AdditionalTotalDuration2;
		public String AdditionalTotalDuration3;
		public boolean MHFlg;

		/**
		 * Only strings and ints are written, so no special-content flags apply.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * This write order is the layout read back by RouteInfo(Parcel). Any field added here must
		 * be added at the same position there.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeInt(id);
			parcel.writeInt(num);
			parcel.writeString(sTS);
			parcel.writeString(eTS);
			parcel.writeString(sPlace);
			parcel.writeString(ePlace);
			parcel.writeString(Driver);
			parcel.writeString(Inventar);
			parcel.writeInt(RouteType);
			parcel.writeInt(EngineType);
			parcel.writeString(Duration);
			parcel.writeString(Distance);
			parcel.writeString(AvgSpeed);
			parcel.writeString(MaxSpeed);
			parcel.writeString(MaxAccDec);
			parcel.writeString(PercentIdle);
			parcel.writeString(IdleTime);
			parcel.writeString(ConsumeByM);
			parcel.writeString(ConsumeByM_AVR);
			parcel.writeString(Expense_1);
			parcel.writeString(Expense_2);
			parcel.writeString(Expense);
			// Booleans in this class take a full int each: 1 for true, 0 for false. The outer
			// class writes bytes instead.
			parcel.writeInt(IsTotal ? 1 : 0);
			parcel.writeString(sID);
			parcel.writeString(eID);
			parcel.writeString(AdditionalTotalStatus1);
			parcel.writeString(AdditionalTotalStatus2);
			parcel.writeString(AdditionalTotalStatus3);
			parcel.writeString(AdditionalTotalDuration1);
			parcel.writeString(AdditionalTotalDuration2);
			parcel.writeString(AdditionalTotalDuration3);
			parcel.writeInt(MHFlg ? 1 : 0);
		}

		/**
		 * Reads in the same order writeToParcel uses. Booleans are rebuilt with == 1, so only an
		 * exact 1 gives true, which is always what the writer emits for true.
		 */
		protected RouteInfo(Parcel in) {
			id = in.readInt();
			num = in.readInt();
			sTS = in.readString();
			eTS = in.readString();
			sPlace = in.readString();
			ePlace = in.readString();
			Driver = in.readString();
			Inventar = in.readString();
			RouteType = in.readInt();
			EngineType = in.readInt();
			Duration = in.readString();
			Distance = in.readString();
			AvgSpeed = in.readString();
			MaxSpeed = in.readString();
			MaxAccDec = in.readString();
			PercentIdle = in.readString();
			IdleTime = in.readString();
			ConsumeByM = in.readString();
			ConsumeByM_AVR = in.readString();
			Expense_1 = in.readString();
			Expense_2 = in.readString();
			Expense = in.readString();
			// The int written for IsTotal is boxed back into a Boolean by this assignment.
			IsTotal = in.readInt() == 1;
			sID = in.readString();
			eID = in.readString();
			AdditionalTotalStatus1 = in.readString();
			AdditionalTotalStatus2 = in.readString();
			AdditionalTotalStatus3 = in.readString();
			AdditionalTotalDuration1 = in.readString();
			AdditionalTotalDuration2 = in.readString();
			AdditionalTotalDuration3 = in.readString();
			MHFlg = in.readInt() == 1;
		}

		/**
		 * Lets Android rebuild RouteInfo objects by the field name CREATOR. It delegates to the
		 * protected Parcel constructor.
		 */
		public static final Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {
			@Override
			public RouteInfo createFromParcel(Parcel in) {
				return new RouteInfo(in);
			}

			@Override
			public RouteInfo[] newArray(int size) {
				return new RouteInfo[size];
			}
		};

		/** Constructor for class RouteInfo()
		 * Constructor calling without params
		 */
		public RouteInfo() {
			// id and num start at -1, while the other ints start at 0. Strings start as "" and
			// both flags as false.
			this.id = -1;
			this.num = -1;
			this.sTS = "";
			this.eTS = "";
			this.sPlace = "";
			this.ePlace = "";
			this.Driver = "";
			this.Inventar = "";
			this.RouteType = 0;
			this.EngineType = 0;
			this.Duration = "";
			this.Distance = "";
			this.AvgSpeed = "";
			this.MaxSpeed = "";
			this.MaxAccDec = "";
			this.PercentIdle = "";
			this.IdleTime = "";
			this.ConsumeByM = "";
			this.ConsumeByM_AVR = "";
			this.Expense_1 = "";
			this.Expense_2 = "";
			this.Expense = "";
			this.IsTotal = false;
			this.sID = "";
			this.eID = "";
			this.AdditionalTotalStatus1 = "";
			this.AdditionalTotalStatus2 = "";
			this.AdditionalTotalStatus3 = "";
			this.AdditionalTotalDuration1 = "";
			this.AdditionalTotalDuration2 = "";
			this.AdditionalTotalDuration3 = "";
			this.MHFlg = false;
		}

		/** Constructor for class RouteInfo()
		 * Constructor calling with params
		 */
		public RouteInfo(RouteInfo arcItemsObj) {
			// Copies every field from arcItemsObj, which must not be null. String fields and the
			// boxed IsTotal end up sharing references with the source.
			this.id = arcItemsObj.id;
			this.num = arcItemsObj.num;
			this.sTS = arcItemsObj.sTS;
			this.eTS = arcItemsObj.eTS;
			this.sPlace = arcItemsObj.sPlace;
			this.ePlace = arcItemsObj.ePlace;
			this.Driver = arcItemsObj.Driver;
			this.Inventar = arcItemsObj.Inventar;
			this.RouteType = arcItemsObj.RouteType;
			this.EngineType = arcItemsObj.EngineType;
			this.Duration = arcItemsObj.Duration;
			this.Distance = arcItemsObj.Distance;
			this.AvgSpeed = arcItemsObj.AvgSpeed;
			this.MaxSpeed = arcItemsObj.MaxSpeed;
			this.MaxAccDec = arcItemsObj.MaxAccDec;
			this.PercentIdle = arcItemsObj.PercentIdle;
			this.IdleTime = arcItemsObj.IdleTime;
			this.ConsumeByM = arcItemsObj.ConsumeByM;
			this.ConsumeByM_AVR = arcItemsObj.ConsumeByM_AVR;
			this.Expense_1 = arcItemsObj.Expense_1;
			this.Expense_2 = arcItemsObj.Expense_2;
			this.Expense = arcItemsObj.Expense;
			this.IsTotal = arcItemsObj.IsTotal;
			this.sID = arcItemsObj.sID;
			this.eID = arcItemsObj.eID;
			this.AdditionalTotalStatus1 = arcItemsObj.AdditionalTotalStatus1;
			this.AdditionalTotalStatus2 = arcItemsObj.AdditionalTotalStatus2;
			this.AdditionalTotalStatus3 = arcItemsObj.AdditionalTotalStatus3;
			this.AdditionalTotalDuration1 = arcItemsObj.AdditionalTotalDuration1;
			this.AdditionalTotalDuration2 = arcItemsObj.AdditionalTotalDuration2;
			this.AdditionalTotalDuration3 = arcItemsObj.AdditionalTotalDuration3;
			this.MHFlg = arcItemsObj.MHFlg;
		}
	}

	/** RouteTotalInfo */
	public static class RouteTotalInfo {
		public String Status_1;
		public String Status_2;
		public String Status_3;
		public String Duration_1;
		public String Duration_2;
		public String Duration_3;
		public String Distance;
		public String AvgSpeed;
		public String MaxSpeed;
		public String MaxAccDec;
		public String PercentIdle;
		public String IdleTime;
		public String ConsumeByM;
		public String ConsumeByM_AVR;
		public String Expense_1;
		public String Expense_2;

		/** Constructor for class RouteTotalInfo()
		 * Constructor calling without params
		 */
		public RouteTotalInfo() {
			// Every summary string starts as "", so callers reading a fresh instance get empty
			// text, not null.
			this.Status_1 = "";
			this.Status_2 = "";
			this.Status_3 = "";
			this.Duration_1 = "";
			this.Duration_2 = "";
			this.Duration_3 = "";
			this.Distance = "";
			this.AvgSpeed = "";
			this.MaxSpeed = "";
			this.MaxAccDec = "";
			this.PercentIdle = "";
			this.IdleTime = "";
			this.ConsumeByM = "";
			this.ConsumeByM_AVR = "";
			this.Expense_1 = "";
			this.Expense_2 = "";
		}

		/** Constructor for class RouteTotalInfo()
		 * Constructor calling with params
		 */
		public RouteTotalInfo(RouteTotalInfo atiItemsObj) {
			// Copies all sixteen strings from atiItemsObj by reference. The argument must not be
			// null.
			this.Status_1 = atiItemsObj.Status_1;
			this.Status_2 = atiItemsObj.Status_2;
			this.Status_3 = atiItemsObj.Status_3;
			this.Duration_1 = atiItemsObj.Duration_1;
			this.Duration_2 = atiItemsObj.Duration_2;
			this.Duration_3 = atiItemsObj.Duration_3;
			this.Distance = atiItemsObj.Distance;
			this.AvgSpeed = atiItemsObj.AvgSpeed;
			this.MaxSpeed = atiItemsObj.MaxSpeed;
			this.MaxAccDec = atiItemsObj.MaxAccDec;
			this.PercentIdle = atiItemsObj.PercentIdle;
			this.IdleTime = atiItemsObj.IdleTime;
			this.ConsumeByM = atiItemsObj.ConsumeByM;
			this.ConsumeByM_AVR = atiItemsObj.ConsumeByM_AVR;
			this.Expense_1 = atiItemsObj.Expense_1;
			this.Expense_2 = atiItemsObj.Expense_2;
		}
	}

	/** AllRoutePointsInfo */
	public static class AllRoutePointsInfo {
		String ts;
		String title;
		String duration;
		float longitude;
		float latitude;
		int heading;
		/**
		 * Ignition is held here as an int, while the outer record uses a boolean named ign.
		 */
		int ign;

		/** Constructor for class AllRoutePointsInfo()
		 * Constructor calling without params
		 */
		public AllRoutePointsInfo() {
			// Strings start as "" and numbers as zero.
			this.ts = "";
			this.title = "";
			this.duration = "";
			this.longitude = 0;
			this.latitude = 0;
			this.heading = 0;
			this.ign = 0;
		}

		/** Constructor for class AllRoutePointsInfo()
		 * Constructor calling with params
		 */
		public AllRoutePointsInfo(AllRoutePointsInfo allItemsObj) {
			// Copies all seven fields from allItemsObj, which must not be null.
			this.ts = allItemsObj.ts;
			this.title = allItemsObj.title;
			this.duration = allItemsObj.duration;
			this.longitude = allItemsObj.longitude;
			this.latitude = allItemsObj.latitude;
			this.heading = allItemsObj.heading;
			this.ign = allItemsObj.ign;
		}
	}

	/** RoutePointsInfo */
	public static class RoutePointsInfo {
		String objName;
		String ts;
		String stsStay;
		String etsStay;
		String stay;
		float longitude;
		float latitude;
		int altitude;
		float speed;
		float an1;
		float an2;
		float an3;
		float an4;
		int status;
		float acc;
		float dec;
		float speedLimit;
		float odometer;

		/** Constructor for class RoutePointsInfo()
		 * Constructor calling without params
		 */
		public RoutePointsInfo() {
			// Strings start as "" and every number starts at zero.
			this.objName = "";
			this.ts = "";
			this.stsStay = "";
			this.etsStay = "";
			this.stay = "";
			this.longitude = 0;
			this.latitude = 0;
			this.altitude = 0;
			this.speed = 0;
			this.an1 = 0;
			this.an2 = 0;
			this.an3 = 0;
			this.an4 = 0;
			this.status = 0;
			this.acc = 0;
			this.dec = 0;
			this.speedLimit = 0;
			this.odometer = 0;
		}

		/** Constructor for class RoutePointsInfo()
		 * Constructor calling with params
		 */
		public RoutePointsInfo(RoutePointsInfo rpiItemsObj) {
			// Copies all eighteen fields from rpiItemsObj, which must not be null. Strings end up
			// shared by reference.
			this.objName = rpiItemsObj.objName;
			this.ts = rpiItemsObj.ts;
			this.stsStay = rpiItemsObj.stsStay;
			this.etsStay = rpiItemsObj.etsStay;
			this.stay = rpiItemsObj.stay;
			this.longitude = rpiItemsObj.longitude;
			this.latitude = rpiItemsObj.latitude;
			this.altitude = rpiItemsObj.altitude;
			this.speed = rpiItemsObj.speed;
			this.an1 = rpiItemsObj.an1;
			this.an2 = rpiItemsObj.an2;
			this.an3 = rpiItemsObj.an3;
			this.an4 = rpiItemsObj.an4;
			this.status = rpiItemsObj.status;
			this.acc = rpiItemsObj.acc;
			this.dec = rpiItemsObj.dec;
			this.speedLimit = rpiItemsObj.speedLimit;
			this.odometer = rpiItemsObj.odometer;
		}
	}

	 /** ShortInfoObjs */
	public static class ShortInfoObjs {
		public long id;
		public String code;
		public String name;
		public String regNum;
		public boolean mhFlg;

		/**
		 * Stores the arguments as given, with no null checks or defaults. A null passed here stays
		 * null.
		 */
		ShortInfoObjs(long id, String code, String name, String regNum, boolean mhFlg) {
			this.id = id;
			this.code = code;
			this.name = name;
			this.regNum = regNum;
			this.mhFlg = mhFlg;
		}

		/**
		 * Builds the text from regNum and name. For example, regNum "X1" and name "Unit" give "X1,
		 * Unit". A null part appears as the text "null" through string concatenation.
		 */
		public String toString() {
			return regNum + ", " + name;
		}
	}
}
