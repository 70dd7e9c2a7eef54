/*
 * Tapestry component that adds no Java state or behaviour to BaseComponent.
 */
package workspace.web.components;

import org.apache.tapestry.BaseComponent;

public class ToolbarButton extends BaseComponent {

	public ToolbarButton() {
	}
}
