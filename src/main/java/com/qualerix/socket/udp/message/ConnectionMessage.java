/*
 * Device description and connection endpoint carried as a message, which SocketManager passes to
 * UDPService as the connect_msg extra. An instance is built field by field through the
 * constructors and setters, or from bytes: parseMessage decodes them into a temporary instance
 * with fromData and copies each field across. Fields that a constructor does not set keep Java
 * defaults, null for strings and zero for numbers.
 */
package com.qualerix.socket.udp.message;

import com.qualerix.socket.udp.message.base.IMessageImpl;

public class ConnectionMessage extends IMessageImpl {
    /**
     * Set together with port only by the ten-argument constructor, or later by setters or
     * parseMessage.
     */
    private String httpServer;
    private int port;
    private String uniqueId;
    private String sn;
    private String macAddress;
    private String otaVersion;
    private long timestamp;
    private String deviceTypeId;
    private int generation;
    private String appInfo;

    /**
     * No constructor sets this group of status fields; their values come only from setters or
     * parseMessage.
     */
    private String deviceName;
    private String bluetoothName;
    private long storageTotal;
    private long storageUsed;
    private String glassSn;
    private String wifiName;
    private int power;

    /**
     * Leaves every field at its Java default, strings null and numbers zero; SocketManager.start
     * uses this form when no message is given.
     */
    public ConnectionMessage() {

    }

    /**
     * Fills the ten identity and endpoint fields; the seven status fields stay at their defaults.
     */
    public ConnectionMessage(String httpServer, int port, String uniqueId, long timestamp,
                             String sn, String macAddress, String otaVersion, String deviceTypeId, int generation, String appInfo) {
        super();
        this.httpServer = httpServer;
        this.port = port;
        this.uniqueId = uniqueId;
        this.timestamp = timestamp;
        this.sn = sn;
        this.macAddress = macAddress;
        this.otaVersion = otaVersion;
        this.deviceTypeId = deviceTypeId;
        this.generation = generation;

        this.appInfo = appInfo;
    }

    /**
     * Omits httpServer, port and appInfo, which stay null and zero, along with the status fields.
     */
    public ConnectionMessage(String uniqueId, long timestamp, String sn,
                             String macAddress, String otaVersion, String deviceTypeId, int generation) {
        super();
        this.uniqueId = uniqueId;
        this.timestamp = timestamp;
        this.sn = sn;
        this.macAddress = macAddress;
        this.otaVersion = otaVersion;
        this.deviceTypeId = deviceTypeId;
        this.generation = generation;
    }

    /**
     * Passes the raw bytes to the IMessageImpl constructor unchanged.
     */
    public ConnectionMessage(byte[] data) {
        super(data);
    }

    @Override
    public void parseMessage(byte[] data) {
        // Decodes into a separate instance of the runtime class through fromData, then copies its
        // fields over this one.
        ConnectionMessage info = fromData(getClass(), data);
        // A null result leaves this message exactly as it was, so a failed decode does not clear
        // earlier values.
        if (info == null) return;

        // All seventeen fields are copied one by one; a new field must be added here or it is lost
        // on decode, even if fromData fills it.
        setHttpServer(info.getHttpServer());
        setPort(info.getPort());
        setUniqueId(info.getUniqueId());
        setTimestamp(info.getTimestamp());
        setSn(info.getSn());
        setMacAddress(info.getMacAddress());
        setOtaVersion(info.getOtaVersion());
        setDeviceTypeId(info.getDeviceTypeId());
        setGeneration(info.getGeneration());

        setAppInfo(info.getAppInfo());

        // Copied although no constructor sets them, so decoded messages carry the device status
        // too.
        setDeviceName(info.getDeviceName());
        setBluetoothName(info.getBluetoothName());
        setStorageTotal(info.getStorageTotal());
        setStorageUsed(info.getStorageUsed());
        setGlassSn(info.getGlassSn());
        setWifiName(info.getWifiName());
        setPower(info.getPower());

    }

    /**
     * Plain accessors follow; setters store values as given, with no checks for null or range.
     */
    public String getHttpServer() {
        return httpServer;
    }

    public void setHttpServer(String httpServer) {
        this.httpServer = httpServer;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public long getStorageTotal() {
        return storageTotal;
    }

    public void setStorageTotal(long storageTotal) {
        this.storageTotal = storageTotal;
    }

    public long getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(long storageUsed) {
        this.storageUsed = storageUsed;
    }

    public String getGlassSn() {
        return glassSn;
    }

    public void setGlassSn(String glassSn) {
        this.glassSn = glassSn;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    /**
     * Lists all seventeen fields; string fields are quoted, and a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "ConnectionMessage{" +
                "httpServer='" + httpServer + '\'' +
                ", port=" + port +
                ", uniqueId='" + uniqueId + '\'' +
                ", timestamp=" + timestamp +
                ", sn='" + sn + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", otaVersion='" + otaVersion + '\'' +
                ", deviceTypeId='" + deviceTypeId + '\'' +
                ", generation=" + generation +
                ", appInfo='" + appInfo + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", storageTotal=" + storageTotal +
                ", storageUsed=" + storageUsed +
                ", glassSn='" + glassSn + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", power=" + power +
                '}';
    }
}
