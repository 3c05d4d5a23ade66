/*
 * The callback interface a meeting client implements to receive connection changes, peer presence,
 * functions called by peers, remote messages and photo results.
 */
package info.emm.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The meeting's events, as RtmpClientMgr hands them to its user. Every call arrives on the UI
 * thread, except onPhotoTaken, which arrives on the camera's callback thread.
 */
public interface RtmpClientMgrCbk {

	/** rc is 0: connected to the meeting. A failed connect is reported through onDisconnect. */
	void onConnect(int rc);

	/** rc 0 follows exitMeeting; any other code is a failed or lost connection. */
	void onDisconnect(int rc);

	void Remote_Msg(boolean publish, JSONObject params, byte[] body);

	/** Our own presence; "m_MeetBuddyID" holds our peer id. */
	void ClientFunc_EnablePresence(JSONObject obj);

	/** The peers already in the meeting when we joined. */
	void ClientFunc_UserInList(JSONArray users);

	void ClientFunc_UserIn(JSONObject user);

	/**
	 * Reports the departure of the peer with this id.
	 */
	void ClientFunc_UserOut(int peerID);

	void ClientFunc_ClientProperty(JSONObject props);

	/** A client function another peer called on us; params holds its arguments in order. */
	void ClientFunc_Call(String name, int fromWho, JSONArray params);

	/**
	 * This runs on the camera's callback thread, so any UI work in an implementation must be
	 * posted to the main thread.
	 */
	void onPhotoTaken(boolean success, byte[] data);
}
