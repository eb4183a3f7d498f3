/*
 * Event carrying a name, phone number, detailed address and id, all set together through its
 * single constructor.
 */
package com.lorsalin.blindBox.Event

class PaymentEvent {

    var name: String
    var phoneNumber: String
    var detailAddress: String
    var id: String

    constructor(name: String, phoneNumber: String, detailAddress: String,id :String) {
        this.name = name
        this.phoneNumber = phoneNumber
        this.detailAddress = detailAddress
        this.id = id
    }
}
