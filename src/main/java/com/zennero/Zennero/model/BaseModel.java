/*
 * Holds a list of items plus the server requests still pending for them. Data comes in through
 * insertObjects, either appended or merged by equals. The live list is handed out, so callers and
 * adapters work on the same items. Each request is tracked once, dropped on failure or cancel, and
 * swapped when a credential update reissues it; failures are passed on to the change listener.
 */
package com.zennero.Zennero.model;

import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseModel <T> {

	protected ArrayList<T> references = new ArrayList<>();
	private ModelDataChangeListener modelDataChangeListener;
	protected ArrayList<ServerRequestManager.ServerRequest> requests = new ArrayList<>();

	private boolean preferCleanDataOnDataLoaded;
	
	/**
	 * The listener is told before and after the reset, and the preferCleanDataOnDataLoaded flag is
	 * cleared as well.
	 */
	public void clearData() {
		if(modelDataChangeListener != null) modelDataChangeListener.onDataWillReset();
		references.clear();
		preferCleanDataOnDataLoaded = false;
		if(modelDataChangeListener != null) modelDataChangeListener.onDataDidReset();
	}

	public int numberOfItem() {
		return references.size();
	}

	/**
	 * Returns the list itself, not a copy, so changes made by callers alter the model.
	 */
	public ArrayList<T> getList() {
		return references;
	}

	public void insertObject(T object) {
		insertObject(object, false);
	}

	public void insertObject(T object, boolean overwrite) {
		List<T> list = new ArrayList<>();
		list.add(object);
		insertObjects(list, overwrite);
	}

	public void insertObjects(List<T> objects) {
		insertObjects(objects, false);
	}

	/**
	 * With overwrite, each new item replaces the first held item equal to it or else is appended.
	 * For example, held [A, B] plus [B2, C], where B2 equals B, gives [A, B2, C]. Without
	 * overwrite every item is appended, duplicates included.
	 */
	public void insertObjects(List<T> objects, boolean overwrite) {
		if(overwrite) {
			boolean found;
			for (T newObj : objects) {
				found = false;
				for(T obj : references) {
					if(obj.equals(newObj)) {
						found = true;
						//exists - update
						int index = references.indexOf(obj);
						references.set(index, newObj);
						break;
					}
				}

				if(!found) {
					references.add(newObj);
				}
			}
		} else {
			references.addAll(objects);
		}
	}

	public void addRequest(ServerRequestManager.ServerRequest request) {
		// A request already held, as judged by equals, is not added twice.
		if(requests.indexOf(request) == -1) {
			requests.add(request);
		}
	}

	public ModelDataChangeListener getModelDataChangeListener() {
		return modelDataChangeListener;
	}

	public void setModelDataChangeListener(ModelDataChangeListener modelDataChangeListener) {
		this.modelDataChangeListener = modelDataChangeListener;
	}

	public boolean isPreferCleanDataOnDataLoaded() {
		return preferCleanDataOnDataLoaded;
	}

	public void setPreferCleanDataOnDataLoaded(boolean preferCleanDataOnDataLoaded) {
		this.preferCleanDataOnDataLoaded = preferCleanDataOnDataLoaded;
	}

	public boolean cancelRequest(ServerRequestManager.ServerRequest request) {
		if(request == null) return false;
		// Only a tracked request is cancelled; an untracked one is left alone and false is
		// returned.
		if (requests.indexOf(request) != -1) {
			requests.remove(request);
			request.cancel();
			return true;
		}
		return false;
	}

	public void cancelAllRequest() {
		if (requests == null) return;
		for (ServerRequestManager.ServerRequest request : requests) {
			if (!request.isCanceled()) {
				request.cancel();
			}
		}
		requests.clear();
	}

	public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String errorName, String message) {
		if(request != null) requests.remove(request);
		if(getModelDataChangeListener() != null) getModelDataChangeListener().onRequestFail(request, errorCode, errorName, message);
	}

	public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
		if(oldRequest != null) requests.remove(oldRequest);
		Slog.i(getClass(), "credential just updated, add back request");
		addRequest(newRequest);
	}
}
