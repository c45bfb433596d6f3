/*
 * Holds one protocol record as plain int and String fields that other code fills through setters
 * and reads through getters. It can travel between Android components as a Parcelable:
 * writeToParcel flattens every field into a Parcel in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. Neither side tags
 * values by name, so the two sequences must stay identical. No method checks, combines or derives
 * values; the class only stores and transports what it is given.
 */
package com.obvabex.bt045q.bean;

import android.os.Parcel;
import android.os.Parcelable;

import base.BaseModel;

/**
 * Inherits from BaseModel and adds only storage, accessors and Parcelable support, with no logic
 * that links one field to another. Until a setter runs or a parcel is read, int fields are 0 and
 * String fields are null.
 */
public class Protocol extends BaseModel implements Parcelable {

    /**
     * Record key; note it sits near the middle of the parcel layout, not first, so code that reads
     * a raw parcel cannot take the first int as the id.
     */
    private int id;
    private String name;
    /**
     * Stored as a bare int; nothing here limits it to a set of values or acts on it.
     */
    private int segment_format;
    /**
     * Each *_bit_number int is kept exactly as set; nothing ties it to the width of the matching
     * code value, and negative or zero values are stored and parcelled unchanged.
     */
    private int control_code_bit_number;
    private int user_code_bit_number;
    private int more_user_code_bit_number;
    private int data_code_bit_number;
    private int split_code_bit_number;
    private int flip_code_bit_number;
    private int split_inverse_code_bit_number;
    private int flip_inverse_code_bit_number;
    private int data_inverse_code_bit_number;
    private int control_inverse_code_bit_number;
    private int more_data_code_bit_number;
    private int user_reverse_code_bit_number;
    /**
     * Plain int like the bit counts; no unit conversion or range check is done here.
     */
    private int subsection_total_time;
    private int vendor_id;

    /**
     * These String fields may be null; Parcel.writeString and readString carry null through, so a
     * null value survives a parcel round trip as null, not as an empty string.
     */
    private String carrier_duty_cycle;
    private String byte_order;
    private String carrier_modulation_method;
    private String subsection;
    private String segment_sequence;
    private String end_code;
    private String low_level_1;
    private String low_level_0;
    private String high_level_0;
    private String high_level_1;
    private String more_end_code;
    private String special_split_code;
    private String user_code_with_address_code;

    /**
     * An int here, while Vendor keeps a field of the same name as a String, so moving a value
     * between the two classes needs an explicit conversion.
     */
    private int carrier_frequency;
    private String boot_code;
    /**
     * Each *_segment_number_and_segment_order value is one int; this class never splits it into a
     * number and an order, so any packing of the two is up to the code that reads it.
     */
    private int end_code_segment_number_and_segment_order;
    /**
     * The split, flip and control codes and their inverses are ints, while the boot, data, repeat,
     * constant and special codes are Strings; swapping one of them to the other type also means
     * changing its write and read calls.
     */
    private int split_code;
    private int flip_code;
    private int split_inverse_code;
    private String repeat_code;
    private int flip_inverse_code;
    private String data_code;
    /**
     * Unlike end_code, which is a String, this mark is an int, and the two are written at
     * different points in the parcel.
     */
    private int end_code_mark;
    private int boot_code_segment_number_and_segment_order;
    private String data_inverse_code;
    private String constant_code;
    private int constant_code_segment_number_and_segment_order;
    private int repeat_code_segment_number_and_segment_order;
    private int special_split_code_segment_number_and_segment_order;
    private int special_flip_code_segment_number_and_segment_order;
    private int more_end_code_segment_number_and_segment_order;
    private String user_reverse_code_with_address_inverse_code;
    private int control_inverse_code;
    private int more_user_code;
    private int more_data_code;
    private String special_flip_code;
    private String more_constant_code;
    private int control_code;
    private int more_special_flip_code_segment_number_and_segment_order;
    private String more_special_flip_code;
    private int more_constant_code_segment_number_and_segment_order;

    /**
     * Needed alongside the Parcel constructor so a Protocol can be built empty and filled by
     * setters; declaring the Parcel constructor removes the default one, so deleting this one
     * would break no-argument construction.
     */
    public Protocol() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing begins with end_code_mark, so the constructor must also read end_code_mark
        // first.
        dest.writeInt(end_code_mark);
        dest.writeString(subsection);
        dest.writeInt(more_data_code_bit_number);
        dest.writeString(end_code);
        dest.writeInt(split_code);
        dest.writeInt(flip_code);
        dest.writeInt(end_code_segment_number_and_segment_order);
        dest.writeInt(special_split_code_segment_number_and_segment_order);
        dest.writeInt(more_end_code_segment_number_and_segment_order);
        dest.writeString(more_end_code);
        dest.writeString(special_split_code);
        dest.writeString(user_code_with_address_code);
        dest.writeString(carrier_duty_cycle);
        dest.writeInt(control_inverse_code_bit_number);
        dest.writeInt(user_reverse_code_bit_number);
        dest.writeString(low_level_1);
        dest.writeInt(split_inverse_code);
        dest.writeString(low_level_0);
        dest.writeString(high_level_0);
        dest.writeString(high_level_1);
        dest.writeInt(split_code_bit_number);
        dest.writeInt(more_user_code_bit_number);
        dest.writeString(byte_order);
        dest.writeString(segment_sequence);
        // The id is the 25th value written, between segment_sequence and
        // split_inverse_code_bit_number; the reader takes it from the same slot.
        dest.writeInt(id);
        dest.writeInt(split_inverse_code_bit_number);
        dest.writeInt(repeat_code_segment_number_and_segment_order);
        dest.writeString(carrier_modulation_method);
        dest.writeInt(more_data_code);
        dest.writeString(boot_code);
        dest.writeInt(flip_inverse_code_bit_number);
        dest.writeInt(flip_inverse_code);
        dest.writeString(repeat_code);
        dest.writeInt(segment_format);
        dest.writeInt(user_code_bit_number);
        dest.writeInt(control_code_bit_number);
        dest.writeInt(control_inverse_code);
        dest.writeString(data_code);
        dest.writeString(user_reverse_code_with_address_inverse_code);
        dest.writeInt(boot_code_segment_number_and_segment_order);
        dest.writeInt(control_code);
        dest.writeString(data_inverse_code);
        dest.writeInt(vendor_id);
        dest.writeInt(flip_code_bit_number);
        dest.writeString(name);
        // Written as an int; keeping its type in step with the readInt call in the constructor is
        // what keeps the later fields aligned.
        dest.writeInt(carrier_frequency);
        dest.writeInt(subsection_total_time);
        dest.writeInt(more_user_code);
        dest.writeInt(data_inverse_code_bit_number);
        dest.writeInt(data_code_bit_number);
        dest.writeInt(special_flip_code_segment_number_and_segment_order);
        dest.writeString(special_flip_code);
        dest.writeInt(more_special_flip_code_segment_number_and_segment_order);
        dest.writeString(more_special_flip_code);
        dest.writeInt(constant_code_segment_number_and_segment_order);
        // The last four writes alternate int and String (segment value, then code) for the
        // constant and more-constant pairs; the constructor ends with the same alternation.
        dest.writeString(constant_code);
        dest.writeInt(more_constant_code_segment_number_and_segment_order);
        dest.writeString(more_constant_code);
    }
    /**
     * Android rebuilds a Parcelable through a public static final field named CREATOR, so renaming
     * or removing it breaks unparcelling. The anonymous Creator is declared without a type
     * argument; createFromParcel passes the parcel straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<Protocol> CREATOR = new Parcelable.Creator() {
        @Override
        public Protocol createFromParcel(Parcel in) {
            return new Protocol(in);
        }
        @Override
        public Protocol[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null; the platform
            // fills them afterwards.
            return new Protocol[size];
        }
    };
    /**
     * Rebuilds a Protocol from a parcel written by writeToParcel; despite its name, dest is the
     * source here. Each statement reads the value at the same position that writeToParcel wrote
     * it, for example the first readInt returns end_code_mark and the second read, a String,
     * returns subsection. If the parcel came from a different layout, values land in the wrong
     * fields or the reads fail.
     */
    public Protocol(Parcel dest) {
        this.end_code_mark = dest.readInt();
        this.subsection = dest.readString();
        this.more_data_code_bit_number = dest.readInt();
        this.end_code = dest.readString();
        this.split_code = dest.readInt();
        this.flip_code = dest.readInt();
        this.end_code_segment_number_and_segment_order = dest.readInt();
        this.special_split_code_segment_number_and_segment_order = dest.readInt();
        this.more_end_code_segment_number_and_segment_order = dest.readInt();
        this.more_end_code = dest.readString();
        this.special_split_code = dest.readString();
        this.user_code_with_address_code = dest.readString();
        this.carrier_duty_cycle = dest.readString();
        this.control_inverse_code_bit_number = dest.readInt();
        this.user_reverse_code_bit_number = dest.readInt();
        this.low_level_1 = dest.readString();
        this.split_inverse_code = dest.readInt();
        this.low_level_0 = dest.readString();
        this.high_level_0 = dest.readString();
        this.high_level_1 = dest.readString();
        this.split_code_bit_number = dest.readInt();
        this.more_user_code_bit_number = dest.readInt();
        this.byte_order = dest.readString();
        this.segment_sequence = dest.readString();
        // The id is read only after 24 earlier values have been consumed, matching its 25th
        // position on the write side.
        this.id = dest.readInt();
        this.split_inverse_code_bit_number = dest.readInt();
        this.repeat_code_segment_number_and_segment_order = dest.readInt();
        this.carrier_modulation_method = dest.readString();
        this.more_data_code = dest.readInt();
        this.boot_code = dest.readString();
        this.flip_inverse_code_bit_number = dest.readInt();
        this.flip_inverse_code = dest.readInt();
        this.repeat_code = dest.readString();
        this.segment_format = dest.readInt();
        this.user_code_bit_number = dest.readInt();
        this.control_code_bit_number = dest.readInt();
        this.control_inverse_code = dest.readInt();
        this.data_code = dest.readString();
        this.user_reverse_code_with_address_inverse_code = dest.readString();
        this.boot_code_segment_number_and_segment_order = dest.readInt();
        this.control_code = dest.readInt();
        this.data_inverse_code = dest.readString();
        // vendor_id is read back here as a plain int; nothing in this class looks up or checks a
        // Vendor by it.
        this.vendor_id = dest.readInt();
        this.flip_code_bit_number = dest.readInt();
        this.name = dest.readString();
        this.carrier_frequency = dest.readInt();
        this.subsection_total_time = dest.readInt();
        this.more_user_code = dest.readInt();
        this.data_inverse_code_bit_number = dest.readInt();
        this.data_code_bit_number = dest.readInt();
        this.special_flip_code_segment_number_and_segment_order = dest.readInt();
        this.special_flip_code = dest.readString();
        this.more_special_flip_code_segment_number_and_segment_order = dest.readInt();
        this.more_special_flip_code = dest.readString();
        this.constant_code_segment_number_and_segment_order = dest.readInt();
        this.constant_code = dest.readString();
        this.more_constant_code_segment_number_and_segment_order = dest.readInt();
        // Last read; after it the parcel position is past this object, which matters when several
        // objects share one parcel.
        this.more_constant_code = dest.readString();
    }


    /**
     * From here on, each getter returns its field exactly as stored, with no copy or default, so
     * String getters can return null and int getters 0 for values never set.
     */
    public String getBoot_code() {
        return boot_code;
    }

    public int getBoot_code_segment_number_and_segment_order() {
        return boot_code_segment_number_and_segment_order;
    }

    public String getByte_order() {
        return byte_order;
    }

    public String getCarrier_duty_cycle() {
        return carrier_duty_cycle;
    }

    public int getCarrier_frequency() {
        return carrier_frequency;
    }

    public String getCarrier_modulation_method() {
        return carrier_modulation_method;
    }

    public String getConstant_code() {
        return constant_code;
    }

    public int getConstant_code_segment_number_and_segment_order() {
        return constant_code_segment_number_and_segment_order;
    }

    public int getControl_code() {
        return control_code;
    }

    public int getControl_code_bit_number() {
        return control_code_bit_number;
    }

    public int getControl_inverse_code() {
        return control_inverse_code;
    }

    public int getControl_inverse_code_bit_number() {
        return control_inverse_code_bit_number;
    }

    public String getData_code() {
        return data_code;
    }

    public int getData_code_bit_number() {
        return data_code_bit_number;
    }

    public String getData_inverse_code() {
        return data_inverse_code;
    }

    public int getData_inverse_code_bit_number() {
        return data_inverse_code_bit_number;
    }

    public String getEnd_code() {
        return end_code;
    }

    /**
     * Returns the int mark, which is separate from the String returned by getEnd_code.
     */
    public int getEnd_code_mark() {
        return end_code_mark;
    }

    public int getEnd_code_segment_number_and_segment_order() {
        return end_code_segment_number_and_segment_order;
    }

    public int getFlip_code() {
        return flip_code;
    }

    public int getFlip_code_bit_number() {
        return flip_code_bit_number;
    }

    public int getFlip_inverse_code() {
        return flip_inverse_code;
    }

    public int getFlip_inverse_code_bit_number() {
        return flip_inverse_code_bit_number;
    }

    public String getHigh_level_0() {
        return high_level_0;
    }

    public String getHigh_level_1() {
        return high_level_1;
    }

    /**
     * The id is independent of getVendor_id; the class keeps both and relates them in no way.
     */
    public int getId() {
        return id;
    }

    public String getLow_level_0() {
        return low_level_0;
    }

    public String getLow_level_1() {
        return low_level_1;
    }

    public String getMore_constant_code() {
        return more_constant_code;
    }

    public int getMore_constant_code_segment_number_and_segment_order() {
        return more_constant_code_segment_number_and_segment_order;
    }

    public int getMore_data_code() {
        return more_data_code;
    }

    public int getMore_data_code_bit_number() {
        return more_data_code_bit_number;
    }

    public String getMore_end_code() {
        return more_end_code;
    }

    public int getMore_end_code_segment_number_and_segment_order() {
        return more_end_code_segment_number_and_segment_order;
    }

    public String getMore_special_flip_code() {
        return more_special_flip_code;
    }

    public int getMore_special_flip_code_segment_number_and_segment_order() {
        return more_special_flip_code_segment_number_and_segment_order;
    }

    public int getMore_user_code() {
        return more_user_code;
    }

    public int getMore_user_code_bit_number() {
        return more_user_code_bit_number;
    }

    public String getName() {
        return name;
    }

    public String getRepeat_code() {
        return repeat_code;
    }

    public int getRepeat_code_segment_number_and_segment_order() {
        return repeat_code_segment_number_and_segment_order;
    }

    public int getSegment_format() {
        return segment_format;
    }

    public String getSegment_sequence() {
        return segment_sequence;
    }

    public String getSpecial_flip_code() {
        return special_flip_code;
    }

    public int getSpecial_flip_code_segment_number_and_segment_order() {
        return special_flip_code_segment_number_and_segment_order;
    }

    /**
     * Returns a String, while getSplit_code returns an int; callers must not assume the special
     * and plain split values share a type.
     */
    public String getSpecial_split_code() {
        return special_split_code;
    }

    public int getSpecial_split_code_segment_number_and_segment_order() {
        return special_split_code_segment_number_and_segment_order;
    }

    /**
     * Returns the int split code; its bit count comes from getSplit_code_bit_number and is not
     * applied here.
     */
    public int getSplit_code() {
        return split_code;
    }

    public int getSplit_code_bit_number() {
        return split_code_bit_number;
    }

    public int getSplit_inverse_code() {
        return split_inverse_code;
    }

    public int getSplit_inverse_code_bit_number() {
        return split_inverse_code_bit_number;
    }

    public String getSubsection() {
        return subsection;
    }

    public int getSubsection_total_time() {
        return subsection_total_time;
    }

    public int getUser_code_bit_number() {
        return user_code_bit_number;
    }

    public String getUser_code_with_address_code() {
        return user_code_with_address_code;
    }

    public int getUser_reverse_code_bit_number() {
        return user_reverse_code_bit_number;
    }

    public String getUser_reverse_code_with_address_inverse_code() {
        return user_reverse_code_with_address_inverse_code;
    }

    /**
     * Returns the stored int only; no Vendor is fetched or checked.
     */
    public int getVendor_id() {
        return vendor_id;
    }

    /**
     * Each setter assigns its argument directly without validation. A parcel already produced by
     * writeToParcel holds the values from the moment it was written, so a later setter call does
     * not change it.
     */
    public void setBoot_code(String boot_code) {
        this.boot_code = boot_code;
    }

    public void setBoot_code_segment_number_and_segment_order(int boot_code_segment_number_and_segment_order) {
        this.boot_code_segment_number_and_segment_order = boot_code_segment_number_and_segment_order;
    }

    public void setByte_order(String byte_order) {
        this.byte_order = byte_order;
    }

    public void setCarrier_duty_cycle(String carrier_duty_cycle) {
        this.carrier_duty_cycle = carrier_duty_cycle;
    }

    public void setCarrier_frequency(int carrier_frequency) {
        this.carrier_frequency = carrier_frequency;
    }

    public void setCarrier_modulation_method(String carrier_modulation_method) {
        this.carrier_modulation_method = carrier_modulation_method;
    }

    public void setConstant_code(String constant_code) {
        this.constant_code = constant_code;
    }

    public void setConstant_code_segment_number_and_segment_order(int constant_code_segment_number_and_segment_order) {
        this.constant_code_segment_number_and_segment_order = constant_code_segment_number_and_segment_order;
    }

    public void setControl_code(int control_code) {
        this.control_code = control_code;
    }

    public void setControl_code_bit_number(int control_code_bit_number) {
        this.control_code_bit_number = control_code_bit_number;
    }

    public void setControl_inverse_code(int control_inverse_code) {
        this.control_inverse_code = control_inverse_code;
    }

    public void setControl_inverse_code_bit_number(int control_inverse_code_bit_number) {
        this.control_inverse_code_bit_number = control_inverse_code_bit_number;
    }

    public void setData_code(String data_code) {
        this.data_code = data_code;
    }

    public void setData_code_bit_number(int data_code_bit_number) {
        this.data_code_bit_number = data_code_bit_number;
    }

    public void setData_inverse_code(String data_inverse_code) {
        this.data_inverse_code = data_inverse_code;
    }

    public void setData_inverse_code_bit_number(int data_inverse_code_bit_number) {
        this.data_inverse_code_bit_number = data_inverse_code_bit_number;
    }

    public void setEnd_code(String end_code) {
        this.end_code = end_code;
    }

    public void setEnd_code_mark(int end_code_mark) {
        this.end_code_mark = end_code_mark;
    }

    public void setEnd_code_segment_number_and_segment_order(int end_code_segment_number_and_segment_order) {
        this.end_code_segment_number_and_segment_order = end_code_segment_number_and_segment_order;
    }

    public void setFlip_code(int flip_code) {
        this.flip_code = flip_code;
    }

    public void setFlip_code_bit_number(int flip_code_bit_number) {
        this.flip_code_bit_number = flip_code_bit_number;
    }

    public void setFlip_inverse_code(int flip_inverse_code) {
        this.flip_inverse_code = flip_inverse_code;
    }

    public void setFlip_inverse_code_bit_number(int flip_inverse_code_bit_number) {
        this.flip_inverse_code_bit_number = flip_inverse_code_bit_number;
    }

    public void setHigh_level_0(String high_level_0) {
        this.high_level_0 = high_level_0;
    }

    public void setHigh_level_1(String high_level_1) {
        this.high_level_1 = high_level_1;
    }

    /**
     * Changing the id has no effect on vendor_id or on any other field.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLow_level_0(String low_level_0) {
        this.low_level_0 = low_level_0;
    }

    public void setLow_level_1(String low_level_1) {
        this.low_level_1 = low_level_1;
    }

    public void setMore_constant_code(String more_constant_code) {
        this.more_constant_code = more_constant_code;
    }

    public void setMore_constant_code_segment_number_and_segment_order(int more_constant_code_segment_number_and_segment_order) {
        this.more_constant_code_segment_number_and_segment_order = more_constant_code_segment_number_and_segment_order;
    }

    public void setMore_data_code(int more_data_code) {
        this.more_data_code = more_data_code;
    }

    public void setMore_data_code_bit_number(int more_data_code_bit_number) {
        this.more_data_code_bit_number = more_data_code_bit_number;
    }

    public void setMore_end_code(String more_end_code) {
        this.more_end_code = more_end_code;
    }

    public void setMore_end_code_segment_number_and_segment_order(int more_end_code_segment_number_and_segment_order) {
        this.more_end_code_segment_number_and_segment_order = more_end_code_segment_number_and_segment_order;
    }

    public void setMore_special_flip_code(String more_special_flip_code) {
        this.more_special_flip_code = more_special_flip_code;
    }

    public void setMore_special_flip_code_segment_number_and_segment_order(int more_special_flip_code_segment_number_and_segment_order) {
        this.more_special_flip_code_segment_number_and_segment_order = more_special_flip_code_segment_number_and_segment_order;
    }

    public void setMore_user_code(int more_user_code) {
        this.more_user_code = more_user_code;
    }

    public void setMore_user_code_bit_number(int more_user_code_bit_number) {
        this.more_user_code_bit_number = more_user_code_bit_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeat_code(String repeat_code) {
        this.repeat_code = repeat_code;
    }

    public void setRepeat_code_segment_number_and_segment_order(int repeat_code_segment_number_and_segment_order) {
        this.repeat_code_segment_number_and_segment_order = repeat_code_segment_number_and_segment_order;
    }

    /**
     * Any int is accepted.
     */
    public void setSegment_format(int segment_format) {
        this.segment_format = segment_format;
    }

    public void setSegment_sequence(String segment_sequence) {
        this.segment_sequence = segment_sequence;
    }

    public void setSpecial_flip_code(String special_flip_code) {
        this.special_flip_code = special_flip_code;
    }

    public void setSpecial_flip_code_segment_number_and_segment_order(int special_flip_code_segment_number_and_segment_order) {
        this.special_flip_code_segment_number_and_segment_order = special_flip_code_segment_number_and_segment_order;
    }

    public void setSpecial_split_code(String special_split_code) {
        this.special_split_code = special_split_code;
    }

    public void setSpecial_split_code_segment_number_and_segment_order(int special_split_code_segment_number_and_segment_order) {
        this.special_split_code_segment_number_and_segment_order = special_split_code_segment_number_and_segment_order;
    }

    public void setSplit_code(int split_code) {
        this.split_code = split_code;
    }

    public void setSplit_code_bit_number(int split_code_bit_number) {
        this.split_code_bit_number = split_code_bit_number;
    }

    public void setSplit_inverse_code(int split_inverse_code) {
        this.split_inverse_code = split_inverse_code;
    }

    public void setSplit_inverse_code_bit_number(int split_inverse_code_bit_number) {
        this.split_inverse_code_bit_number = split_inverse_code_bit_number;
    }

    public void setSubsection(String subsection) {
        this.subsection = subsection;
    }

    public void setSubsection_total_time(int subsection_total_time) {
        this.subsection_total_time = subsection_total_time;
    }

    public void setUser_code_bit_number(int user_code_bit_number) {
        this.user_code_bit_number = user_code_bit_number;
    }

    public void setUser_code_with_address_code(String user_code_with_address_code) {
        this.user_code_with_address_code = user_code_with_address_code;
    }

    public void setUser_reverse_code_bit_number(int user_reverse_code_bit_number) {
        this.user_reverse_code_bit_number = user_reverse_code_bit_number;
    }

    public void setUser_reverse_code_with_address_inverse_code(String user_reverse_code_with_address_inverse_code) {
        this.user_reverse_code_with_address_inverse_code = user_reverse_code_with_address_inverse_code;
    }

    /**
     * Accepts any int; nothing checks that a Vendor with this id exists.
     */
    public void setVendor_id(int vendor_id) {
        this.vendor_id = vendor_id;
    }

}
