/*
 * Callbacks a host activity implements for screen updates, navigation, scaling, detail and
 * site-map screens, logging and dialog completion; both dialogs call dialogVersionFinished through
 * it when their sender is not 1.
 */
package org.veltelix.planets2;

public interface EventCollectionCallBack {

	static final int RETURN_BUTTON = -2;
	static final int DETAIL_BUTTON = -1;
	
	void updateScreenData(float x, float y);
	
	void exitToHomeScreen(int entryPoint);
	
	void setScale(float scaleFactor);
	
	void callDetailScreen(String siteMap, String displayTitle,
    		String amplitude, String epoch);
	
	void outputLogEntry(String location, String message);
	
	void callSiteMap(String theData);
	
	void displayDetails(String details);
	
	void dialogVersionFinished();
	
}	// end interface Collection Callback
