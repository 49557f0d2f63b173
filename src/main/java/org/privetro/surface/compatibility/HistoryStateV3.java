package org.privetro.surface.compatibility;

import org.privetro.surface.HistoryState;

/**
 * Serial label for sketch files stored with an older HistoryState serialVersionUID
 */
public class HistoryStateV3 extends HistoryState {
		private static final long serialVersionUID = -297625389645410350L;

}
