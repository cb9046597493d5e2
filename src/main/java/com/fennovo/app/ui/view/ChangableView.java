/*
 * Contract for views that set themselves up and reload their content from a Source.
 */
package com.fennovo.app.ui.view;

public interface ChangableView<Source>
{
	public void changeContentFromData(Source source);

	public void initialize();
}
