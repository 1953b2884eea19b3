// Stand-in for JavaFX 8's javafx.scene.layout.VBoxBuilder, which current JavaFX no longer has.
// It offers only the calls this project makes: create, spacing, children and build.
package javafx.scene.layout;

import javafx.scene.Node;

public class VBoxBuilder {

	private double spacing = 0;
	private Node[] children = new Node[0];

	protected VBoxBuilder() {
	}

	public static VBoxBuilder create() {
		return new VBoxBuilder();
	}

	public VBoxBuilder spacing(double spacing) {
		this.spacing = spacing;
		return this;
	}

	public VBoxBuilder children(Node... nodes) {
		this.children = (nodes == null) ? new Node[0] : nodes.clone();
		return this;
	}

	public VBox build() {
		VBox box = new VBox(spacing);
		box.getChildren().addAll(children);
		return box;
	}
}
