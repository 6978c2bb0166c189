/*
 * Keeps one process-wide set of account, membership, recording, camera and storage settings in
 * static fields. Static and instance accessors alike read and write those same statics. A value
 * set through any Utility object, or with no object at all, is visible to every other caller until
 * it is overwritten. No setter checks its input, and nothing here resets the fields.
 */
package app.velsavo.urmomentz.utility;

public class Utility {
    /**
     * All fields are static, so there is a single copy per class loader, and the String fields
     * start as null.
     */
    public static String email, password, pkid, recordMode, passcode;
    /**
     * These boxed Boolean flags start as null, not false. Their getters return them unchanged, so
     * unboxing an unset flag throws NullPointerException.
     */
    public static Boolean gps, stealth, isDefault, status;
    public static String recordLevel;
    public static String username, membershipType, byteType, cameraTypeValue, recordQuality, cameraFacing, cameraType, bucketName, accessKey, secretKey, currency;
    /**
     * These ints start at 0, so an unset cost or membership id reads as 0 rather than as missing.
     */
    public static int membership_size, membershipID, cost;
    /**
     * These also start as null. setMemberchanges, setAlertPasscode and setIschange take a
     * primitive boolean and box it, so those setters cannot store null.
     */
    public static Boolean Memberchanges, ischange, alertPasscode;

    /**
     * From here to getAccessKey the accessors are static and need no instance, unlike most of the
     * class below.
     */
    public static String getCurrency() {
        return currency;
    }

    public static void setCurrency(String currency) {
        Utility.currency = currency;
    }

    public static int getCost() {
        return cost;
    }

    public static void setCost(int cost) {
        Utility.cost = cost;
    }

    public static String getBucketName() {
        return bucketName;
    }

    public static void setBucketName(String bucketName) {
        Utility.bucketName = bucketName;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        Utility.secretKey = secretKey;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static void setAccessKey(String accessKey) {
        Utility.accessKey = accessKey;
    }

    //get Set EmailID
    public void setEmail_id(String r_email) {
        // An instance method that writes the static email, so the value is shared with
        // getEmail_Id, which is static.
        email = r_email;
    }

    public static String getEmail_Id() {
        return email;
    }

    //get and set password
    public void setPassword(String password1) {
        // Like every instance setter below, this overwrites the one shared value for all Utility
        // objects. Two objects can never hold different passwords.
        password = password1;
    }

    public String getPassword() {
        return password;
    }

    //get and set PKId
    public void setPk_id(String r_pkid) {
        pkid = r_pkid;
    }

    public String getPk_Id() {
        return pkid;
    }

    // get and set RecordingMode
    public void setRecord_Mode(String r_recordMode) {
        recordMode = r_recordMode;
    }

    public String getRecord_Mode() {
        return recordMode;
    }

    //get and set PAsscode
    public void setPasscode(String pass) {
        passcode = pass;
    }

    public String getPasscode() {
        return passcode;
    }

    //get and set PAsscode for Video Delete
    public void setAlertPasscode(boolean passcodevideodelete) {
        alertPasscode = passcodevideodelete;
    }

    /**
     * Returns null if setAlertPasscode was never called. Callers that unbox the result need a null
     * check, or Boolean.TRUE.equals as getIschange uses.
     */
    public Boolean getAlertPasscode() {
        return alertPasscode;
    }

    //get and set GPS
    public void setGps(Boolean r_gps) {
        gps = r_gps;
    }

    /**
     * setGps, setStealth, setStatus and setIsDefault accept null and store it. The matching
     * getters hand that null back unchanged.
     */
    public Boolean getGps() {
        return gps;
    }

    public void setStealth(Boolean r_stealth) {
        stealth = r_stealth;
    }

    public Boolean getStealth() {
        return stealth;
    }

    public void setRecordLevel(String r_recordLevel) {
        recordLevel = r_recordLevel;
    }

    public String getRecordLevel() {
        return recordLevel;
    }

    /**
     * Same boxing as alertPasscode: ischange stays null until this setter is first called.
     */
    public void setIschange(boolean change) {
        ischange = change;
    }

    /**
     * Returns primitive boolean, unlike the other flag getters, which hand back the possibly null
     * Boolean; false until the flag is first set.
     */
    public boolean getIschange() {
        return Boolean.TRUE.equals(ischange);
    }

    public void setRecordQuality(String r_recordQuality) {
        recordQuality = r_recordQuality;
    }

    public String getRecordQuality() {
        return recordQuality;
    }

    public void setCameraFacing(String r_cameraFacing) {
        cameraFacing = r_cameraFacing;
    }

    public String getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraType(String r_cameraType) {
        cameraType = r_cameraType;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraTypeValue(String r_cameraTypeValue) {
        cameraTypeValue = r_cameraTypeValue;
    }

    public String getCameraTypeValue() {
        return cameraTypeValue;
    }

    public void setUsername(String r_username) {
        username = r_username;
    }

    public String getUsername() {
        return username;
    }

    public void setMembershipType(String r_membershipType) {
        membershipType = r_membershipType;
    }

    public String getMembershipType() {
        return membershipType;
    }

    public void setMembership_size(int r_membership_size) {
        membership_size = r_membership_size;
    }

    public int getMembership_size() {
        return membership_size;
    }

    public void setMembershipID(int r_membershipID) {
        membershipID = r_membershipID;
    }

    public int getMembershipID() {
        return membershipID;
    }

    public void setByteType(String r_byteType) {
        byteType = r_byteType;
    }

    public String getByteType() {
        return byteType;
    }

    public void setStatus(Boolean r_status) {
        status = r_status;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setIsDefault(Boolean r_isDefault) {
        isDefault = r_isDefault;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setMemberchanges(boolean memberchanges) {
        Memberchanges = memberchanges;
    }

    /**
     * Returns null until setMemberchanges runs, then the boxed value from its last call.
     */
    public Boolean getMemberchanges() {
        return Memberchanges;
    }
}
