// Stand-in for the other app's model com.teltaza.mykiot.data.model.QrcodeMyKiot (a private module): the payment QR code
// a mini app gives for a bill, which the app only holds and hands to the bill's formatter.
package com.teltaza.mykiot.data.model;

public class QrcodeMyKiot {
}
