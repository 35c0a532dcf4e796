/*
 * Holds the list of states for the configured chain, fetched through Network.GetData with a
 * request built once from Constants. Callers can look up a state by position, or by abbreviation
 * or full name, and map between index and StateID.
 */
package net.miredex.entities;

import android.content.Context;

import java.util.List;

import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

public class ChainStates extends NetworkBase {

	public List<State> ArrayOfState;
	public static String OBJECT_NAME = "chainstates";

	public ChainStates() {

	}

	public State getState(int index) {
		State result = null;

		if (ArrayOfState != null && index >= 0 && ArrayOfState.size() > index) {
			result = (ArrayOfState.get(index));
		}

		return result;
	}

	public State getState(String value) {
		State result = null;

		if (ArrayOfState != null && !Utilities.isNullOrEmpty(value)) {
			for (State state : ArrayOfState) {

				// Matching ignores case and checks either the abbreviation or the full name; the
				// first match wins.
				if (value.equalsIgnoreCase(state.Abbreviation) || value
						.equalsIgnoreCase(state.FullName)) {
					result = state;
					break;
				}
			}
		}

		return result;
	}

	public int getIndex(String abbreviation) {
		int index = -1;

		State state = getState(abbreviation);
		if (state != null) {
			// Because getState also matches full names, "Texas" finds the same index as "TX"; the
			// result is -1 when nothing matches.
			index = ArrayOfState.indexOf(state);
		}
		return index;
	}

	public int getStateID(int index) {
		int stateID = -1;
		State state = getState(index);
		if (state != null) {
			stateID = state.StateID;
		}
		return stateID;
	}

	@Override
	public ChainStates populate(Context context) {
		return Network.GetData(this, context);
	}

	@Override
	public RequestObject getRequestData() {

		// Built on the first call and cached in requestData, so later changes to Constants are not
		// picked up.
		if (requestData == null) {

			requestData = new RequestObject();
			requestData.setUrl(Constants.ServiceHost
					+ Constants.DataService);
			requestData.setFilter("MobileRequest");
			requestData.AddParam("companycode", Constants.CompanyCode);
			requestData.AddParam("output", Constants.OutPut);
			requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
			requestData.AddParam("objectname", OBJECT_NAME);

		}

		return requestData;
	}

	@Override
	public String getKey() {
		// Includes the chain ID, so each chain gets its own key: ChainID 5 gives "chainstates_5".
		return OBJECT_NAME + "_" + Integer.toString(Constants.ChainID);
	}

    @Override
    public boolean getCanPurge() {
        return false;
    }

}
