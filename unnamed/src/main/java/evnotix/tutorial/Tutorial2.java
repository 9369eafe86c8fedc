/*
 * Defines a tutorial lesson whose run and event handler both do nothing.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;

public class Tutorial2 extends EvnoTixTutorial {
	@Override
	public void run() {
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
	}
}
