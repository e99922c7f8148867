package org.veltelix.planets2;

/**
 * Same signature as in EventCollectionCallBack, so one activity method satisfies both.
 */
public interface EventVersionCallBack {
		
	void dialogVersionFinished();
		
}	// end callback interface
