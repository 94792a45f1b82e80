package com.welnobex.gridracer.mainmenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.welnobex.gridracer.Screen;

/**
 * The type {@code ValueSelectMenuItem} class is used to display menu items
 * that allow for the selection of one of a list of text values.
 * It can be highlighted by calling {@code setSelected()}.
 */
public class ValueSelectMenuItem extends Table {

	private final Label.LabelStyle normalLabelStyle   = new Label.LabelStyle(Screen.font, new Color(0f, 0.5f, 1f, 1));
	private final Label.LabelStyle selectedLabelStyle = new Label.LabelStyle(Screen.font, Color.WHITE);

	/**
	 * Created at class load, so this class must not be touched before Gdx is initialised;
	 * Screen.font must exist when an item is built, for the styles above.
	 */
	private final static Texture arrowTexture = new Texture(Gdx.files.internal("data/images/menu_arrow.png"));

	/**
	 * Stays -1 when the list is empty, because no value is ever selected.
	 */
	int		selectedValueIndex = -1;
	Label	descriptionLabel, valueLabel;
	ImageButton leftArrowButton, rightArrowButton;
	Array<CharSequence> values;

	/**
	 * Creates a new {@code ValueSelectMenuItem}.
	 * @param labelText			The text label to the left side of the menu item.
	 * @param values			The values available for selection
	 * @param labelWidth        The width of the value label including both arrow buttons (turn debug lines to visible to see what this affects)
	 */
	public ValueSelectMenuItem(CharSequence labelText, Array<CharSequence> values, float labelWidth) {

		// Set up the description label (labelText) and text label that can be set programatically (value chooser)
		descriptionLabel = new Label(labelText, normalLabelStyle);
		descriptionLabel.setAlignment(Align.right);
		valueLabel       = new Label("", normalLabelStyle);

		// Add label and value chooser to menu item
		add(descriptionLabel).spaceRight(20).right().width(300);

		// Set up subtable to contain the value label and the two arrow buttons
		Table valueTable = new Table();
		TextureRegion leftArrowTextureRegion  = new TextureRegion(arrowTexture);
		leftArrowButton  = new ImageButton(new TextureRegionDrawable(leftArrowTextureRegion));
		// Arrows stay hidden until setSelected(true).
		leftArrowButton.setVisible(false);
		TextureRegion rightArrowTextureRegion = new TextureRegion(arrowTexture);
		// The right arrow flips its own region of the shared texture horizontally, so the left
		// arrow's region keeps its original orientation.
		rightArrowTextureRegion.flip(true, false);
		rightArrowButton = new ImageButton(new TextureRegionDrawable(rightArrowTextureRegion));
		rightArrowButton.setVisible(false);
		float arrowWidth = 65;
		valueTable.add(leftArrowButton).width(arrowWidth).left();
		// labelWidth covers both arrows, so the value label gets the remainder, e.g. 330 leaves
		// 200.
		labelWidth -= 2 * arrowWidth;
		valueTable.add(valueLabel).width(labelWidth).left();
		valueTable.add(rightArrowButton).width(arrowWidth).left();
		// This pads the subtable out to the fixed 450 column, which works out to 450 minus the
		// width passed in, e.g. 330 gives 120. No filler is added when the passed width is 450 or
		// more.
		float blankSpace = 450 - labelWidth - (2 * arrowWidth);
		if (blankSpace > 0) {
			valueTable.add(new Group()).width(blankSpace);
		}
		valueTable.debugTable();
		add(valueTable).width(450).left();

		// Populate the chooser with values
		this.values = values;
		if (values.size > 0) {
			// Select first value by default
			selectValueAtIndex(0);
		}
	}

	/**
	 * Returns the index of the selected option.
	 * @return the index of the selected value starting at 0 for the first element
	 */
	public int getSelectedValueIndex() {
		return selectedValueIndex;
	}

	/**
	 * Sets whether the item is selected or not. If set to true, the item labels will be displayed
	 * in white in the menu and the arrow buttons will be shown.
	 * @param selected	true if the menu item is the selected item, false otherwise.
	 */
	public void setSelected(boolean selected) {
		Label.LabelStyle style; // Highlight menu labels and value chooser
		if (selected) {
			style = selectedLabelStyle;
		} else
			style = normalLabelStyle;

		descriptionLabel.setStyle(style);
		valueLabel.setStyle(style);

		leftArrowButton.setVisible(selected);
		rightArrowButton.setVisible(selected);
	}

	/**
	 * Select a value from the range of options. Out-of-range indices are ignored.
	 * @param index index of the value to select starting from 0 for the first element in the range
	 */
	public void selectValueAtIndex(int index) {
		// This bounds check lets selectNext and selectPrevious compute -1 or 0 on an empty list
		// without failing; nothing changes.
		if (index >= 0 && index < values.size) {
			selectedValueIndex = index;
			valueLabel.setText(values.get(selectedValueIndex));
		}
	}

	/**
	 * Advances the selection by one, wrapping around to the first value.
	 */
	public void selectNext() {
		// From the initial -1 this lands on 0.
		int index = selectedValueIndex + 1;
		if (index >= values.size)
			index = 0;
		selectValueAtIndex(index);
	}

	/**
	 * Decreases the selection by one, wrapping around to the last value.
	 */
	public void selectPrevious() {
		int index = selectedValueIndex - 1;
		if (index < 0)
			index = values.size - 1;
		selectValueAtIndex(index);
	}
}
