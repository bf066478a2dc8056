// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// A suggestion's category; RetailPay files suggestions without one.
package com.uservoice.uservoicesdk.model;

public class Category {
}
