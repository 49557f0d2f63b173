package org.privetro.surface.compatibility;

import org.privetro.surface.HistoryState;

/**
 * Serial label for sketch files stored with an older HistoryState serialVersionUID
 */
public class HistoryStateV2 extends HistoryState {
		private static final long serialVersionUID = 1200493792977023548L;

}
