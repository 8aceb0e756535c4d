/*
 * Wraps a list of validation messages so callers can filter them by type, count them, copy them
 * out or join them into one text.
 */
package com.beltalio.diffr.business;

import java.util.ArrayList;
import java.util.List;

public class ValidationMessagesWrapper {
	
	List<ValidationMessage> list = new ArrayList<ValidationMessage>();
	
	/**
	 * A null list becomes empty, so no later method needs a null check; a given list is kept as
	 * the backing list, not copied.
	 */
	public ValidationMessagesWrapper(List<ValidationMessage> validationMessages){
		if (validationMessages == null) {
			list = new ArrayList<ValidationMessage>();
		} else {
			list = validationMessages;
		}
	}
	
	public ValidationMessagesWrapper filterByType(String type) {
		List<ValidationMessage> filtered = new ArrayList<ValidationMessage>();
		for (int i=0; i<list.size(); i++){
			// A null type matches nothing and yields an empty wrapper.
			if (type != null && type.equals(list.get(i).getType())) {
				filtered.add(list.get(i));
			}
		}
		return new ValidationMessagesWrapper(filtered);
	}
	
	public int size() {
		return list.size();
	}
	public List<ValidationMessage> getItems() {
		List<ValidationMessage> items = new ArrayList<ValidationMessage>();
		items.addAll(list);
		return items;
	}
	
	public String getMessagesString(){
		StringBuffer sb = new StringBuffer();
		for (ValidationMessage msg : list) {
			sb.append(msg.getCode()).append(":: ").append(msg.getDescription()).append("\n");
		}
		return sb.toString();
	}
	
	
}
