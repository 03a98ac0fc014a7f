/*
 * Names the device table and its columns and holds the statement that creates it; DeviceManager
 * uses these names to write and read device rows, and never writes id, which autoincrement fills.
 */
package com.company.ydxty.db;

public class DeviceConstants {
    /**
     * table name
     */
    public static final String TABLE_NAME = "device";

    // Device table create statement
    public static final String CREATE_DEVICE_SQL = "CREATE TABLE device (id integer primary key autoincrement,patientId TEXT varchar(30), patientType TEXT varchar(30), relationShip TEXT varchar(10), isPrimary TEXT varchar(4) , isReceiveMessage TEXT varchar(4) , isCurrentDevice TEXT varchar(4) , pmobile TEXT varchar(11) , sn TEXT varchar(30) , deviceMobile TEXT varchar(11) , leftpage TEXT varchar(10));";

    /*************************************************** fields *************************************************/
    public static final String ID = "id";
    public static final String PATIENTID = "patientId";//患者ID
    public static final String PATIENTTYPE = "patientType";//患者类型
    public static final String RELATIONSHIP = "relationShip";//家庭成员
    /**
     * The isPrimary, isReceiveMessage and isCurrentDevice columns hold flags that DeviceManager
     * writes from booleans and reads back as true only when the stored value is "1".
     */
    public static final String ISPRIMARY = "isPrimary";//是否主搜索用户
    public static final String ISRECEIVEMESSAGE = "isReceiveMessage";//是否接收成员消息
    public static final String ISCURRENTDEVICE = "isCurrentDevice";//是否当前设备
    public static final String PMOBILE = "pmobile";//家庭成员手机号
    public static final String SN = "sn";//设备sn
    public static final String DEVICEMOBILE = "deviceMobile";//设备手机号
    public static final String LEFTPAGE = "leftpage";//电量
}
