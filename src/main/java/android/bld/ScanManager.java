package android.bld;

import android.bld.scan.aidl.FatherData;
import android.content.Context;

import java.util.ArrayList;

/**
 * Every member of this class throws RuntimeException with the message "Stub!", so no call here
 * returns a value or changes scanner state.
 */
public class ScanManager {

	/**
	 * The constructor is package-private and throws, so code outside android.bld cannot build an
	 * instance, and even getDefaultInstance cannot hand one back.
	 */
	ScanManager(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get instance with the context
	 * @param context
	 * @return ScanManager
	 */
	public static ScanManager getDefaultInstance(Context context){
		// This throws before the context is used, so passing null, an activity or an application
		// context makes no difference to the outcome.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * Callers get no list back, not even an empty one, so they cannot loop over symbologies from
	 * this method.
	 */
	public ArrayList<FatherData> getSymbologyList(){
		throw new RuntimeException("Stub!");
	}
	
	public void initSymbologySettings(){
		throw new RuntimeException("Stub!");
	}
	
	public int getScannerType(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get scanner conflicted status
	 * @return boolean
	 */
	public boolean isScannerConflicted(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * connect decoder service
	 * 
	 * @deprecated Please use {@link #decoderConnect()} instead.
	 */
	@Deprecated
	public void DecoderConnect() {
		// This deprecated name and decoderConnect both throw the same exception, so moving callers
		// to the new name does not change run-time behaviour in this class.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * connect decoder service
	 */
	public void decoderConnect() {
		throw new RuntimeException("Stub!");
	}

	/**
	 * disconnect decoder service
	 * @deprecated Please use {@link #decoderDisconnect()} instead.
	 */
	@Deprecated
	public void DecoderDisconnect() {
		// This fails the same way as decoderDisconnect, so either name can be used during
		// migration.
		throw new RuntimeException("Stub!");
	}

	/**
	 * disconnect decoder service
	 */
	public void decoderDisconnect() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get decoder service status
	 * 
	 * @return boolean
	 * @deprecated Please use {@link #isDecoderConnected()} instead.
	 */
	@Deprecated
	public boolean getDecoderStatus() {
		// This fails the same way as isDecoderConnected and never reports a connection status.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get decoder service status
	 * 
	 * @return boolean
	 */
	public boolean isDecoderConnected() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * open scanner
	 * @return boolean
	 */
	public boolean openScanner() {
		// Callers that branch on this result never reach either branch, because the method throws
		// instead of returning.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * close scanner
	 * @return boolean
	 */
	public boolean closeScanner() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * start scanner decoding
	 * @return boolean
	 */
	public boolean startDecode() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * stop scanner decoding
	 * 
	 * @return boolean
	 */
	public boolean stopDecode() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get scanner opened status
	 * 
	 * @return boolean
	 */
	public boolean isScannerOpen(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set prefix code
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		// A null or empty prefix fails the same way as any other string, because the body never
		// reads it.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get prefix code
	 * @return String
	 */
	public String getPrefix() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set suffix code
	 * @param suffix
	 */
	public void setSuffix(String suffix) {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get suffix code
	 * @return String
	 */
	public String getSuffix() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set message filter
	 * @param filter
	 */
	public void setFilter(String filter) {
		// The filter string is never read, so its format does not affect the outcome.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get message filter
	 * @return String
	 */
	public String getFilter() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set play sound on/off
	 * @param playSound
	 */
	public void setPlaySound(boolean playSound) {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get sound on/off status
	 * @return boolean
	 */
	public boolean getPlaySound() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set decoding notification vibration on/off
	 * @param vibrate
	 */
	public void setVibrate(boolean vibrate) {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get vibration on/off status
	 * @return boolean
	 */
	public boolean getVibrate() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set continuous scan on/off
	 * 
	 * @param continueScan
	 */
	public void setContinueScan(boolean continueScan) {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get continuous scan on/off status
	 * @return boolean
	 */
	public boolean getContinueScan() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set multi read barcode on/off status
	 * @param multiDecode
	 */
	public void setMultiDecode(boolean multiDecode){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get multi read barcode on/off status
	 * @return boolean
	 */
	public boolean getMultiDecode(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set multi barcode max read number
	 * @param multiReadNumber
	 */
	public void setMultiReadNumber(int multiReadNumber){
		// Nothing here checks the range of multiReadNumber, so zero or negative values fail
		// exactly like valid ones.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get multi barcode max read number
	 * @return int
	 */
	public int  getMultiReadNumber(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set disable the same barcode
	 * @param disableSameBarcode
	 */
	public void setDisableSameBarcode(boolean disableSameBarcode){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get disable the same barcode on/off status
	 * @return boolean
	 */
	public boolean getDisableSameBarcode(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set broadcast Action
	 * @param action
	 */
	public void setBroadcastAction(String action) {
		// The action string is never read, and the call throws whatever it holds.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get broadcast Action
	 * @return String
	 */
	public String getBroadcastAction() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set broadcast Key value
	 * @param key
	 */
	public void setBroadcastKey(String key) {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get broadcast Key value
	 * @return String
	 */
	public String getBroadcastKey() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set decode mode
	 * @param decodeMode
	 */
	public void setDecodeMode(int decodeMode) {
		// The decode mode is a raw int with no constants or checks shown, and the call throws
		// whatever the value.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get decode mode
	 * @return int
	 */
	public int getDecodeMode() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set scan mode
	 * @param opMode
	 */
	public void setOPMode(int opMode){
		// The scan mode int is not checked either, and the call throws for every value.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get scan mode
	 * 
	 * @return int
	 */
	public int getOPMode(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set scanner end mark
	 * 
	 * @param endMark
	 */
	public void setEndMark(int endMark){
		// The end mark int is not checked, and the call throws for every value.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get scanner end mark
	 * @return int
	 */
	public int getEndMark(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set HID device motion scanning button on/off 
	 * 
	 * @param onOff
	 */
	public void setHandleKey(boolean onOff){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get HID device motion scanning button on/off status
	 * @return boolean
	 */
	public boolean getHandleKey(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set interval time
	 * 
	 * @param intervalTime
	 * @return boolean
	 */
	public boolean setIntervalTime(int intervalTime){
		// The boolean result suggests an interval can be rejected, but this method throws before
		// returning true or false.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get interval time
	 * @return int
	 */
	public int getIntervalTime(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set decode timeout
	 * 
	 * @param decodeTimeout
	 */
	public void setDecodeTimeout(int decodeTimeout){
		// There is no range check on decodeTimeout, and the call throws for zero and negative
		// values too.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get decode timeout
	 * @return int
	 */
	public int getDecodeTimeout(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set lift to stop on/off
	 * 
	 * @param onOff
	 */
	public void setLiftToStop(boolean onOff){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get lift to stop on/off status
	 * 
	 * @return boolean
	 */
	public boolean getLiftToStop(){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * set other barcode type parameters
	 * 
	 * @param types		barcode type constants
	 * @param values	type values
	 */
	public void setSYMValueInts(int[] types, int[] values){
		// The types and values arrays are taken as a pair, but nothing here checks that their
		// lengths match or that either is non-null; the call throws before any of that matters.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get other barcode type parameters
	 * 
	 * @param types		barcode type constants
	 * @return int[]
	 */
	public int[] getSYMValueInts(int[] types){
		// No array is ever returned, empty or otherwise, because the call throws first.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * enable all bar code functions on/off
	 * 
	 * @param enable
	 */
	public void enableAllSYM(boolean enable){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * enable a barcode function on/off
	 * @param enable		on/off
	 * @param symbologyId	barcode type id
	 */
	public void enableSYM(boolean enable, int symbologyId){
		// Nothing ties symbologyId to getSymbologyList or isSYMSupported here, and the call throws
		// for any id.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * enable all 1D barcode functions on/off
	 * @param enable
	 */
	public void enableSYM1D(boolean enable){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * enable all 2D barcode functions on/off
	 * @param enable
	 */
	public void enableSYM2D(boolean enable){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get barcode function on/off status
	 * @param symbologyId
	 * @return boolean
	 */
	public boolean isSYMEnabled(int symbologyId){
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * get if the barcode type is supported
	 * @param symbologyId
	 * @return boolean
	 */
	public boolean isSYMSupported(int symbologyId){
		throw new RuntimeException("Stub!");
	}
	
	
	/**
	 * Scanner resets the default setting
	 */
	public void resetScan(){
		// No setting is reset; the call throws before any state is touched.
		throw new RuntimeException("Stub!");
	}
	
}
