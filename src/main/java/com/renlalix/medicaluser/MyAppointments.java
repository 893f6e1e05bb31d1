package com.renlalix.medicaluser;

public class MyAppointments extends PlainActivity {
    public MyAppointments() {
        super("My Appointments", R.layout.activity_plain);
    }
}
