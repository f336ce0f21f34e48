// Stand-in for the vendor SDK's recognised-card base class (no fields of its own).
package com.welvarex.ocr.card;

public class Card {
}
