/*
 * Builds and immediately shows a borderless custom dialog, with the constructor overload choosing
 * the layout: a plain notice, a text entry, a list, two- and three-button prompts, or a vertical
 * stack of up to four buttons. Each constructor inflates its layout, wires each button to dismiss
 * the dialog and then call one of the empty hook methods, fills in the texts, calls
 * customize(dialog) and shows the dialog. Callers subclass, usually anonymously, and override only
 * the hooks they need; the dialog itself is reachable only through customize. Only some overloads
 * install the dismiss listener that routes every dismissal to reject().
 */
package com.mivivik.retailpay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;

/**
 * Abstract but with no abstract methods, so it cannot be created directly: each use is a subclass
 * whose constructor call both builds and shows the dialog.
 */
public abstract class MessageDialog {
    /**
     * Receives the chosen value: the EditText text as a String from the text-entry overloads, or
     * the adapter item at the tapped position from the list overload.
     */
    public void accept(Object object) {
    }

    /**
     * Called by the positive button of the notice and the two- and three-button overloads, and by
     * the list overload's additional button.
     */
    public void accept() {
    }

    /**
     * Called by every negative button and, where the dismiss listener is installed, by every
     * dismissal as well.
     */
    public void reject() {
    }

    /**
     * Called only by the third button of the three-button overload.
     */
    public void cancel() {
    }

    /**
     * Receives the string resource id that labelled the tapped button in the vertical overload,
     * not its position: if second is the id S, tapping the second button calls button(S).
     */
    public void button(int index) {
    }

    /**
     * Runs after the layout, listeners and texts are set but before show(), so an override can
     * restyle views or replace listeners. It is called from this class's constructor, so a
     * subclass's own instance fields still hold their default values when it runs.
     */
    public void customize(Dialog dialog) {
    }

    /**
     * Reject runs on every dismissal, including after a button that already called dismiss(). In
     * the constructors that install this listener, reject() therefore also follows accept() or a
     * list pick, except in the (title, message, accept, cancel) one, whose buttons remove it.
     */
    private DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reject();
            }
        };
    }

    /**
     * Passes a null title, which makes the next overload hide the title view.
     */
    public MessageDialog(Context c, String message) {
        this(c, null, message);
    }

    /**
     * Notice with a single button: only the positive button is wired, and accept() gets no
     * argument.
     */
    public MessageDialog(Context c, String title, String message) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_popup_layout);
        dialog.setOnDismissListener(getOnDismissListener());
        dialog.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.accept();
            }
        });
        // A null title removes the title view with GONE; any other value, even an empty string,
        // keeps the view and shows that text.
        if (title != null) {
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
        } else {
            dialog.findViewById(R.id.title).setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        // Every overload calls this as the last step before show(), so an override always sees the
        // finished views.
        customize(dialog);
        dialog.show();
    }

    /**
     * Text entry: message is a string resource id, value prefills the field, and the field keeps
     * the input type set by the layout.
     */
    public MessageDialog(Context c, int message, String value) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enter_value_popup_layout);
        dialog.setOnDismissListener(getOnDismissListener());
        dialog.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.reject();
            }
        });
        dialog.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The text is read at click time, so accept receives what the user typed, not the
                // prefilled value.
                MessageDialog.this.accept(((EditText) dialog.findViewById(R.id.editText)).getText().toString());
            }
        });
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        ((EditText) dialog.findViewById(R.id.editText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once the field takes focus, the dialog window is switched to always show the
                    // soft keyboard.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        customize(dialog);
        dialog.show();
    }

    /**
     * Same as the overload above, but it also applies inputType to the field. The
     * int-before-String argument order tells it apart from the next overload.
     */
    public MessageDialog(Context c, int message, int inputType, String value) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enter_value_popup_layout);
        dialog.setOnDismissListener(getOnDismissListener());
        dialog.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.reject();
            }
        });
        dialog.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.accept(((EditText) dialog.findViewById(R.id.editText)).getText().toString());
            }
        });
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        ((EditText) dialog.findViewById(R.id.editText)).setInputType(inputType);
        ((EditText) dialog.findViewById(R.id.editText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        customize(dialog);
        dialog.show();
    }

    /**
     * Same fields as the overload above but with no dismiss listener: a back-key or outside-touch
     * dismissal calls no hook, and only the two buttons do.
     */
    public MessageDialog(Context c, int message, String value, int inputType) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enter_value_popup_layout);
        dialog.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.reject();
            }
        });
        dialog.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.accept(((EditText) dialog.findViewById(R.id.editText)).getText().toString());
            }
        });
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        ((EditText) dialog.findViewById(R.id.editText)).setInputType(inputType);
        ((EditText) dialog.findViewById(R.id.editText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        customize(dialog);
        dialog.show();
    }

    /**
     * List picker: tapping an item, the negative button or the optional additional button each
     * dismisses the dialog and calls accept(item), reject() or accept() respectively.
     */
    public MessageDialog(Context c, int title, ListAdapter listAdapter, int additionalButtonTextId) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_popup_layout);
        dialog.setOnDismissListener(getOnDismissListener());
        dialog.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.reject();
            }
        });
        View additionalButton = dialog.findViewById(R.id.button_additional);
        // A negative id skips this block, leaving the additional button as the layout defines it
        // and with no listener; 0 shows it with the layout's own text; a positive id also replaces
        // the text. For example, -1 skips everything here, and 0 passes only the first test.
        if (additionalButtonTextId >= 0) {
            additionalButton.setVisibility(View.VISIBLE);
            additionalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    MessageDialog.this.accept();
                }
            });
            if (additionalButtonTextId > 0) {
                ((TextView) additionalButton).setText(additionalButtonTextId);
            }
        }
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((ListView) dialog.findViewById(R.id.listView)).setAdapter(listAdapter);
        ((ListView) dialog.findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                dialog.dismiss();
                // The item comes from the adapter through the parent view, so accept(Object)
                // receives whatever type the ListAdapter holds.
                MessageDialog.this.accept(parent.getItemAtPosition(position));
            }
        });
        customize(dialog);
        dialog.show();
    }

    /**
     * Title, message and both button texts are string resource ids. The two button handlers clear
     * the dismiss listener, so in this overload only a back-key or outside-touch dismissal reaches
     * reject() through it.
     */
    public MessageDialog(Context c, int title, int message, int accept, int cancel) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_layout);
        dialog.setOnDismissListener(getOnDismissListener());
        dialog.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button calls its own hook, so the dismissal calls no other.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                MessageDialog.this.reject();
            }
        });
        dialog.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                MessageDialog.this.accept();
            }
        });
        // A title of 0 leaves the title view hidden.
        if (title != 0) {
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            // Made visible explicitly, so a non-zero title is shown whatever visibility the layout
            // gives the view.
            dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        ((TextView) dialog.findViewById(R.id.button_positive)).setText(accept);
        // -1 hides the negative button
        if (cancel != -1) {
            ((TextView) dialog.findViewById(R.id.button_negative)).setText(cancel);
        } else {
            dialog.findViewById(R.id.button_negative).setVisibility(View.GONE);
        }
        customize(dialog);
        dialog.show();
    }

    /**
     * Two-button prompt with no title handling and no dismiss listener: both buttons are always
     * shown, the title view stays as the layout leaves it, and any other dismissal calls no hook.
     */
    public MessageDialog(Context c, String message, int accept, int reject) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_layout);
        dialog.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.reject();
            }
        });
        dialog.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.accept();
            }
        });
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        ((TextView) dialog.findViewById(R.id.button_positive)).setText(accept);
        ((TextView) dialog.findViewById(R.id.button_negative)).setText(reject);
        customize(dialog);
        dialog.show();
    }

    /**
     * Three-button prompt in its own layout: the third button calls cancel() rather than reject().
     * No dismiss listener is installed, so leaving any other way calls no hook.
     */
    public MessageDialog(Context c, String message, int accept, int reject, int cancel) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_3_layout);
        dialog.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.reject();
            }
        });
        dialog.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.accept();
            }
        });
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageDialog.this.cancel();
            }
        });
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        ((TextView) dialog.findViewById(R.id.button_positive)).setText(accept);
        ((TextView) dialog.findViewById(R.id.button_negative)).setText(reject);
        ((TextView) dialog.findViewById(R.id.button_cancel)).setText(cancel);
        customize(dialog);
        dialog.show();
    }

    /**
     * Vertical stack of up to four buttons. Each argument is a string resource id that both labels
     * its button and is passed back to button(int) when that button is tapped.
     */
    public MessageDialog(Context c, String message, int first, int second, int third, int fourth) {
        final Dialog dialog = new Dialog(c, R.style.dialog_no_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_vertical_layout);
        // The back key cannot close this dialog, and with no dismiss listener installed, only the
        // visible buttons lead to a hook.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        // An id of 0 hides that button and attaches no listener to it; every other id becomes both
        // the label and the value passed back.
        if (first != 0) {
            dialog.findViewById(R.id.button_first).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Passes the resource id captured from the constructor argument, not a
                    // position.
                    MessageDialog.this.button(first);
                }
            });
            ((TextView) dialog.findViewById(R.id.button_first)).setText(first);
        } else {
            dialog.findViewById(R.id.button_first).setVisibility(View.GONE);
        }
        if (second != 0) {
            dialog.findViewById(R.id.button_second).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    MessageDialog.this.button(second);
                }
            });
            ((TextView) dialog.findViewById(R.id.button_second)).setText(second);
        } else {
            dialog.findViewById(R.id.button_second).setVisibility(View.GONE);
        }
        if (third != 0) {
            dialog.findViewById(R.id.button_third).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    MessageDialog.this.button(third);
                }
            });
            ((TextView) dialog.findViewById(R.id.button_third)).setText(third);
        } else {
            dialog.findViewById(R.id.button_third).setVisibility(View.GONE);
        }
        if (fourth != 0) {
            dialog.findViewById(R.id.button_fourth).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    MessageDialog.this.button(fourth);
                }
            });
            ((TextView) dialog.findViewById(R.id.button_fourth)).setText(fourth);
        } else {
            dialog.findViewById(R.id.button_fourth).setVisibility(View.GONE);
        }
        customize(dialog);
        dialog.show();
    }
}
