// STAND-IN for the CardForm library (com.craftman.cardform), which no registry serves: the
// listener its pay button reports to.
package com.craftman.cardform;

public interface OnPayBtnClickListner {
    void onClick(Card card);
}
