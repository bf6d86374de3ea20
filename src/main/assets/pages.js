// The values that PrivacyActivity gives each page once it has loaded.
function setCompany(name) { document.getElementById('company').textContent = name; }
function textModify(name) { document.getElementById('app').textContent = name; }
function setQQ(mail) { document.getElementById('mail').textContent = mail; }
