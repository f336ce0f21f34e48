// Stand-in for the vendor SDK's ID-card result: the name and ID number as handed over by the scan
// (null on the back side) and their rectangles in the crop image (null if unknown).
package com.welvarex.ocr.idcard;

import android.graphics.Rect;

import com.welvarex.ocr.card.Card;

public class IDCard extends Card {
    private final String name;
    private final String number;
    private final Rect nameRect;
    private final Rect numberRect;

    public IDCard(String name, String number, Rect nameRect, Rect numberRect) {
        this.name = name;
        this.number = number;
        this.nameRect = nameRect;
        this.numberRect = numberRect;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Rect getNameRect() {
        return nameRect;
    }

    public Rect getNumberRect() {
        return numberRect;
    }
}
