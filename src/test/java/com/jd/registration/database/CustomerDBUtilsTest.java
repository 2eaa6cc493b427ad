/*
 * Round-trips one customer through CustomerDBUtils under Robolectric: insert returns a positive
 * row id, a lookup by phone number returns that row with the same id, name and location, and
 * delete removes it. TestState.reset() runs first so the count of one holds.
 */
package com.jd.registration.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.jd.registration.TestState;
import com.jd.registration.model.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerDBUtilsTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void customerIsSavedFoundAndDeleted() {
        CustomerDBUtils db = CustomerDBUtils.getInstance(RuntimeEnvironment.getApplication());
        Customer customer = new Customer();
        customer.setCust_name("Asha Patil");
        customer.setCust_phone_no("9876543210");
        customer.setLocation("Pune");
        customer.setUnix_time(1700000000000L);
        long id = db.insertCustomer(customer);
        assertTrue(id > 0);

        Customer found = db.getCustomerByPhoneNo("9876543210");
        assertEquals("Asha Patil", found.getCust_name());
        assertEquals("Pune", found.getLocation());
        assertEquals(id, found.getCust_id());
        assertEquals(1, db.getAllCustomersFromDB().size());

        // deleteCustomer returns the number of rows removed, here one.
        assertEquals(1, db.deleteCustomer(found));
        assertNull(db.getCustomerByPhoneNo("9876543210"));
        // With no customers left, getAllCustomersFromDB returns null rather than an empty list,
        // and the phone lookup also returns null.
        assertNull(db.getAllCustomersFromDB());
    }
}
