/*
 * Builds an eight-byte frame header. init sets the start byte, version, length 8 and vendor ID,
 * and setCommandID fills in the command. setChecksum XORs the six bytes between Start and
 * Checksum, and getContent returns all eight bytes in order.
 */
package com.example.myapplication;

import com.example.mylibrary.util.ClsUtils;

class head{

    byte   Start ;
    byte   Version ;
    byte   Length ;
    byte    VendorID_l ;
    byte    VendorID_h ;
    byte   CommandID_l ;
    byte   CommandID_h ;
    byte   Checksum ;
    short getVendorID(){byte[]  bytes = {VendorID_l,VendorID_h}; return ClsUtils.getShort(bytes);};
    short getCommandID(){byte[]  bytes = {CommandID_l,CommandID_h};return ClsUtils.getShort(bytes);};

    void setVendorID(short a){ byte[] bytes  = ClsUtils.getBytes(a);  VendorID_l=bytes[0]; VendorID_h=bytes[1];};
    void setCommandID(short a){ byte[] bytes  = ClsUtils.getBytes(a);  CommandID_l = bytes[0]; CommandID_h = bytes[1];};

    /**
     * Call this after init and setCommandID, because it reads their fields.
     */
    void setChecksum(){Checksum = (byte) (Version^Length^VendorID_h^VendorID_l^ CommandID_h^CommandID_l);};
    void init(){Start = (byte) 0xAA; Version = 1; Length = 8; this.setVendorID((short) 0x0621);};

    /**
     * Each _h byte is placed before its _l byte here, the reverse of the order of the fields.
     */
    byte[] getContent(){return new byte[]{Start,Version,Length,VendorID_h,VendorID_l,CommandID_h,CommandID_l,Checksum};};

}
