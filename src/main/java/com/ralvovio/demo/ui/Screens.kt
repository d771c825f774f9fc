package com.ralvovio.demo.ui

// The screens that the mine page opens. Their content is not in this code: each shows its title
// (the manifest's label) in the action bar.

class PayRechargeActivity : ParentActivity()

class OrderListActivity : ParentActivity()

class UpdatePasswordActivity : ParentActivity()

class InviteActivity : ParentActivity()

class ShareActivity : ParentActivity()

class TicketListActivity : ParentActivity()
