package com.renlalix.medicaluser;

public class GetNewAppointment extends PlainActivity {
    public GetNewAppointment() {
        super("Appointment", R.layout.activity_plain);
    }
}
