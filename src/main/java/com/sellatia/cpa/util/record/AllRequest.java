/*
 * Request body: a mock type plus cards, each holding ids and a use time.
 */
package com.sellatia.cpa.util.record;

import java.util.List;

public class AllRequest {
    public int mockType;

    public List<Card> cardArray;

    public static class Card {
        public int ruserId;
        public int courseId;
        public int useTime;
        public int cardId;
    }
}
